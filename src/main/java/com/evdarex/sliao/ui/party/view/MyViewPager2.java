/*
 * Wraps a ViewPager2 in a frame so that it can coordinate touch handling with a scrolling parent.
 * init creates the pager with one offscreen page and adds it as the frame's child. getmViewPager2
 * exposes the pager so callers can set it up. onInterceptTouchEvent leaves the intercept result to
 * the superclass and only tells the parent whether it may take the gesture, based on its
 * direction.
 */
package com.evdarex.sliao.ui.party.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

public class MyViewPager2 extends FrameLayout {
    /**
     * When this is false, or when the pager's user input is off, no requests are sent to the
     * parent.
     */
    public boolean enabled = true;
    public ViewPager2 viewPager;
    public int touchSlop;
    public float downX;
    public float downY;
    public boolean intercepting;


    public MyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public final void init(Context context) {
        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new LayoutParams(-1, -1));
        viewPager.setOffscreenPageLimit(1);
        addView(viewPager);
    }

    public ViewPager2 getmViewPager2() {
        return viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!viewPager.isUserInputEnabled() || !enabled)
            return super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a down event the parent is blocked at once, so the move events that follow
                // reach the direction check.
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float absX = Math.abs(moveX - downX);
                float absY = Math.abs(moveY - downY);
                // Keep the parent from intercepting while the move runs along the pager's own axis
                if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                    // For a horizontal pager, a move from (100,100) to (130,110) gives absX 30 and
                    // absY 10. The parent stays blocked if 30 exceeds touchSlop and the pager is
                    // not already dragging; otherwise the parent may take the gesture.
                    intercepting = absX > touchSlop && absX > absY && viewPager.getScrollState() != ViewPager2.SCROLL_STATE_DRAGGING;
                } else {
                    intercepting = absY > touchSlop && absY > absX && viewPager.getScrollState() != ViewPager2.SCROLL_STATE_DRAGGING;
                }
                getParent().requestDisallowInterceptTouchEvent(intercepting);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel event releases the parent for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
