package photoview;

import android.view.MotionEvent;

/**
 * Reads the parts of a MotionEvent action value.
 */
public final class PointerActionHelper {

    private PointerActionHelper() {
    }

    /**
     * The index of the pointer that went down or up in a POINTER_DOWN or POINTER_UP action.
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
