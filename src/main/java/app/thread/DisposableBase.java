package app.thread;

import bo.a_2;
import rx.disposables.b_2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DisposableBase implements b_2 {

    public final AtomicBoolean disposed = new AtomicBoolean();

    @Override
    public final boolean b() {
        return disposed.get();
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first dispose call proceed, so doDispose is scheduled at
        // most once, even across threads.
        if (disposed.compareAndSet(false, true)) {
            if (MainThreadUtil.isMainThreadSafe()) {
                doDispose();
            } else {
                a_2.a().c(this::doDispose);
            }
        }
    }

    public abstract void doDispose();
}
