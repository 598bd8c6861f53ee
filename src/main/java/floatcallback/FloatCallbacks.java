package floatcallback;

import android.view.MotionEvent;
import android.view.View;

/**
 * Events of one floating window. Every method has an empty default.
 */
public interface FloatCallbacks {
    /**
     * The window was added (created true, view set) or could not be added (created false, message
     * says why).
     */
    default void createdResult(boolean created, String message, View view) {
    }

    default void show(View view) {
    }

    default void hide(View view) {
    }

    default void dismiss() {
    }

    /**
     * Every touch on the window, drags included.
     */
    default void touchEvent(View view, MotionEvent event) {
    }

    default void drag(View view, MotionEvent event) {
    }

    default void dragEnd(View view) {
    }
}
