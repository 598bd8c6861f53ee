/*
 * Disposable whose dispose runs the stored Runnable once, through ReferenceDisposable. toString
 * reports the disposed state and the Runnable, which prints as null after disposal.
 */
package rx.disposables;

/**
 * 回调时将执行 {@link Runnable#run()} 方法的 {@link Disposable} 实现
 */
public final class RunnableDisposable extends ReferenceDisposable<Runnable> {

    public RunnableDisposable(Runnable icon) {
        super(icon);
    }

    @Override
    public void onDispose(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + String.valueOf(get()) + ")";
    }
}
