/*
 * Supplies RxHelper.execute with the current value, the function that maps it to a target, and the
 * stream to watch.
 */
package app.rx;

import com.uber.autodispose.ScopeProvider;

import io.reactivex.Observable;

public interface ChainSpec<E> extends ScopeProvider {

    E getValue();

    Observable<E> getSource();

    ThrowingFunction<E> getFunction();
}
