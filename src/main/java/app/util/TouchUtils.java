package app.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch helpers for screens with text input.
 */
public final class TouchUtils {

    private TouchUtils() {
    }

    /**
     * True when the focused view is a text field and the touch lies outside it, so the keyboard
     * may be closed.
     */
    public static boolean isTouchOutside(View focused, MotionEvent event) {
        if (!(focused instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        focused.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x < location[0] || x > location[0] + focused.getWidth()
                || y < location[1] || y > location[1] + focused.getHeight();
    }
}
