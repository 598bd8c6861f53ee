/*
 * Holds a value in an AtomicReference and treats a null reference as disposed, which is why the
 * constructor rejects null.
 */
package rx.disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * 它扩展了 {@link AtomicReference} 并实现 {@link Disposable} 接口，可作为设置 {@link #dispose()} 回调的辅助类使用。
 */
public abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    public ReferenceDisposable(T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        if (get() != null) {
            // getAndSet(null) gives the value to only one concurrent caller, so onDispose runs at
            // most once. The earlier get() skips the write once the value is already gone.
            T value = getAndSet(null);
            if (value != null) {
                onDispose(value);
            }
        }
    }

    public abstract void onDispose(T value);
}
