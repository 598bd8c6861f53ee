/*
 * Base Disposable that runs the subclass's doDispose at most once, and always on the Android main
 * thread.
 */
package app.thread;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DisposableBase implements Disposable {

    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final boolean isDisposed() {
        return disposed.get();
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first caller through, so isDisposed turns true at once even
        // while doDispose is still queued for the main thread.
        if (disposed.compareAndSet(false, true)) {
            if (MainThreadUtil.isMainThreadSafe()) {
                doDispose();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(this::doDispose);
            }
        }
    }

    public abstract void doDispose();
}
