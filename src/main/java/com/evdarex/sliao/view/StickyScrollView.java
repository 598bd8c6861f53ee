package com.evdarex.sliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import app.gesture.GestureCallback;
import app.gesture.GestureHandler;

/**
 * A scroll view with a header on top of a nested scrolling list. Scrolling up first scrolls the
 * header away, up to the header height; the list scrolls after that, so the part below the
 * header stays stuck at the top. Swipes on the view go to the swipe listener.
 */
public class StickyScrollView extends NestedScrollView {

    public int headerHeight;
    public GestureCallback swipeListener;
    public final GestureDetector gestureDetector;

    public StickyScrollView(@NonNull Context context) {
        this(context, null);
    }

    public StickyScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureHandler(new GestureCallback() {
            @Override
            public void onSwipeUp() {
                if (swipeListener != null) {
                    swipeListener.onSwipeUp();
                }
            }

            @Override
            public void onSwipeDown() {
                if (swipeListener != null) {
                    swipeListener.onSwipeDown();
                }
            }

            @Override
            public void onSwipeLeft() {
                if (swipeListener != null) {
                    swipeListener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (swipeListener != null) {
                    swipeListener.onSwipeRight();
                }
            }
        }));
    }

    /** The height that scrolls away before the content below it sticks. */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setOnSwipeListener(GestureCallback swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // While the header still shows, an upward scroll of the inner list moves the header first.
        if (dy > 0 && getScrollY() < headerHeight) {
            int scroll = Math.min(dy, headerHeight - getScrollY());
            scrollBy(0, scroll);
            consumed[1] = scroll;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }
}
