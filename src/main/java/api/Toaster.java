package api;

import com.blankj.utilcode.util.ToastUtils;

/**
 * The service that shows toasts to the user, from any thread. Found through ServiceLocator; the
 * default methods show short toasts.
 */
public interface Toaster {

    /** Shows the text. */
    default void show(CharSequence message) {
        ToastUtils.showShort(message);
    }

    /** Shows the string resource. */
    default void show(int messageRes) {
        ToastUtils.showShort(messageRes);
    }

    /** Shows the error's message, if it has one. */
    default void error(Throwable error) {
        if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
            show(error.getMessage());
        }
    }

    /** Same as {@link #error(Throwable)}. */
    default void showError(Throwable error) {
        error(error);
    }

    /** Same as {@link #show(int)}. */
    default void showToast(int messageRes) {
        show(messageRes);
    }
}
