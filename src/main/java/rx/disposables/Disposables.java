/*
 * Factory for Disposables. empty returns one shared EmptyDisposable instance, and create wraps a
 * non-null Runnable that runs when the result is first disposed.
 */
package rx.disposables;

import app.container.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * 返回 {@link Disposable} 实例的工具类
 */
public final class Disposables {

    public static Disposable empty() {
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable create(Runnable run) {
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
