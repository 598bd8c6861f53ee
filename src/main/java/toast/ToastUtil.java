/*
 * Keeps one lazily made shared instance whose methods hand text to ToastUtils.showShort.
 */
package toast;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Shows short toasts on the main thread, from any thread.
 */
public class ToastUtil {

    public static volatile ToastUtil instance;

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                // Rechecked under the lock so two threads that both saw null make only one
                // instance.
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    public void show(CharSequence message) {
        ToastUtils.showShort(message);
    }

    public void showToast(CharSequence message) {
        show(message);
    }
}
