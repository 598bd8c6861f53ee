/*
 * Scroll view that shifts its header with a parallax effect while scrolled and stretches the
 * header taller when it is pulled down from the top. The first measure pass caches the first child
 * layout and that layout's first child as the header, then sets the header height. Moves at scroll
 * 0 give a pull distance that setT turns into extra height. On release an ObjectAnimator drives
 * setT back through the "t" property. While zooming, any scroll is forced back to 0.
 */
package com.evdarex.sliao.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

public class PullToZoomScrollView extends NestedScrollView {

    public LinearLayout contentLayout;
    public ViewGroup topView;
    public boolean initialized = false;

    public int topViewHeight;
    public float downY;
    public float deltaY;
    public boolean touchStarted = false;
    public int scrollY;
    public boolean zooming = false;
    public ObjectAnimator zoomAnimator;

    protected PullToZoomScrollView() {
        super(null, null);
    }

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once, so setTopViewHeight must be called before the first measure for the header to
        // get that height; later calls only change the base used by setT and the parallax range.
        if (!initialized) {
            contentLayout = (LinearLayout) getChildAt(0);
            topView = (ViewGroup) contentLayout.getChildAt(0);
            topView.getLayoutParams().height = topViewHeight;
            initialized = true;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        this.scrollY = t;
        if (t <= topViewHeight && t >= 0 && !zooming) {
            // The header moves at half the scroll speed; integer division means t = 101 gives 50.
            topView.setTranslationY(t / 2);
        }

        if (zooming)
            scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (zooming) {
                    animateRestore();
                    zooming = false;
                }
                touchStarted = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // A pull only counts while at the top, and downY is taken from the first move, not
                // from ACTION_DOWN.
                if (scrollY <= 0) {
                    if (!touchStarted) {
                        downY = ev.getY();
                        touchStarted = true;
                    }

                    deltaY = ev.getY() - downY;
                    if (deltaY > 0) {
                        zooming = true;
                        // The cast happens before the division, so a pull of 100.7 px gives (int)
                        // -100.7 / 4 = -25, making the header 25 px taller than topViewHeight.
                        setT((int) -deltaY / 4);
                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    public final void animateRestore() {
        // A restore that is already running is left to finish instead of being restarted.
        if (zoomAnimator != null && zoomAnimator.isRunning())
            return;

        zoomAnimator = ObjectAnimator.ofInt(this, "t", (int) -deltaY / 4, 0);
        zoomAnimator.setDuration(150);
        zoomAnimator.start();
    }

    // Also driven by the ObjectAnimator through the "t" property
    public void setT(int offset) {
        scrollTo(0, 0);

        if (offset < 0) {
            topView.getLayoutParams().height = topViewHeight - offset;
            topView.requestLayout();
        }
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
        postInvalidate();
    }
}
