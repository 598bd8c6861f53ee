/*
 * Narrows Function's checked exceptions to OutsideScopeException, so the catch in execute sees
 * only that exception or unchecked ones.
 */
package app.rx;

import io.reactivex.functions.Function;

import com.uber.autodispose.OutsideScopeException;

public interface ThrowingFunction<E> extends Function<E, E> {

    @Override
    E apply(E originValue) throws OutsideScopeException;
}
