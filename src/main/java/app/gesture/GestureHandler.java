package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector listener that turns flings and taps into {@link GestureCallback} calls. A
 * fling counts as a swipe when it travels at least {@link #MIN_DISTANCE} pixels along its main
 * axis faster than {@link #MIN_VELOCITY} pixels per second.
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    public static final int MIN_DISTANCE = 100;
    public static final int MIN_VELOCITY = 100;

    public final GestureCallback callback;

    public GestureHandler(GestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        callback.onGestureStart();
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        callback.onSingleTap();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        callback.onDoubleTap();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();
        boolean handled = false;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (Math.abs(deltaX) >= MIN_DISTANCE && Math.abs(velocityX) >= MIN_VELOCITY) {
                if (deltaX < 0) {
                    callback.onSwipeLeft();
                    callback.onSwipeToNext();
                } else {
                    callback.onSwipeRight();
                    callback.onSwipeToPrevious();
                }
                handled = true;
            }
        } else if (Math.abs(deltaY) >= MIN_DISTANCE && Math.abs(velocityY) >= MIN_VELOCITY) {
            // Not consumed: a list under the finger still needs the finger-up to end its drag.
            if (deltaY < 0) {
                callback.onSwipeUp();
            } else {
                callback.onSwipeDown();
            }
        }
        callback.onGestureEnd();
        return handled;
    }
}
