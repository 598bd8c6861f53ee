package keyboard;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Soft keyboard helpers on top of utilcode's KeyboardUtils. The height listener is kept per window
 * and removed with {@link #unregisterSoftInputChangedListener}.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Lets a full-screen (immersive) activity resize its content above the keyboard.
     */
    public static void init(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.fixAndroidBug5497(activity);
    }

    public static void register(Activity activity) {
        init(activity);
    }

    public static void setupKeyboard(Activity activity) {
        init(activity);
    }

    public static void adjustForKeyboard(Activity activity) {
        init(activity);
    }

    public static void showKeyboard(View view) {
        com.blankj.utilcode.util.KeyboardUtils.showSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view);
    }

    public static void hideSoftInput(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }

    /**
     * Reports the keyboard height in pixels each time it changes; 0 when it closes.
     */
    public static void registerSoftInputChangedListener(Activity activity, com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener listener) {
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(activity, listener);
    }

    public static void observeKeyboardHeight(Activity activity, com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener listener) {
        registerSoftInputChangedListener(activity, listener);
    }

    public static void unregisterSoftInputChangedListener(Window window) {
        com.blankj.utilcode.util.KeyboardUtils.unregisterSoftInputChangedListener(window);
    }

    /**
     * Removes the height listener of the window.
     */
    public static void restoreWindowInput(Window window) {
        unregisterSoftInputChangedListener(window);
    }

    public static void restoreWindow(Window window) {
        unregisterSoftInputChangedListener(window);
    }
}
