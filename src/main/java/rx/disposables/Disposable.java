/*
 * A resource or action that can be disposed; isDisposed reports whether it has been.
 */
package rx.disposables;

/**
 * 表示一次性处理，例如对某个耗时动作的取消操作。
 */
public interface Disposable {

    boolean isDisposed();

    void dispose();
}
