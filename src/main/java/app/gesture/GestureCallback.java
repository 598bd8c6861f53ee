package app.gesture;

/**
 * Receives the gestures a {@link GestureHandler} recognises. Every method does nothing by
 * default, so a screen overrides only the gestures it reacts to.
 */
public interface GestureCallback {

    /** A horizontal fling towards the left. */
    default void onSwipeLeft() {
    }

    /** A horizontal fling towards the right. */
    default void onSwipeRight() {
    }

    /** A vertical fling upwards. */
    default void onSwipeUp() {
    }

    /** A vertical fling downwards. */
    default void onSwipeDown() {
    }

    /** A swipe to the next page (a fling towards the left). */
    default void onSwipeToNext() {
    }

    /** A swipe to the previous page (a fling towards the right). */
    default void onSwipeToPrevious() {
    }

    /** A confirmed single tap. */
    default void onSingleTap() {
    }

    /** A double tap. */
    default void onDoubleTap() {
    }

    /** A finger went down and a gesture starts. */
    default void onGestureStart() {
    }

    /** A fling ended the gesture. */
    default void onGestureEnd() {
    }
}
