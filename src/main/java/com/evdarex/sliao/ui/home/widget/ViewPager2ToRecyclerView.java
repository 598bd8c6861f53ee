/*
 * Keeps the parent from intercepting while a gesture moves mostly sideways and lets it intercept
 * once vertical movement is larger or the gesture ends. The parent is blocked on down and the
 * decision is updated on each move, while the result of super is returned unchanged, so this
 * view's own scrolling is not affected.
 */
package com.evdarex.sliao.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ViewPager2ToRecyclerView extends RecyclerView {

    public float downX, downY;


    @Override // 禁用上下滑动的父容器不拦截事件
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                // 禁用父组件拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares total distance from the down point, not each step: dx 30 with dy 10
                // keeps the parent out, and dx 10 with dy 30 or an equal tie lets the parent
                // intercept.
                float distanceX = Math.abs(ev.getX() - this.downX);
                float distanceY = Math.abs(ev.getY() - this.downY);

                // 横向滑动时不允许父组件拦截事件
                getParent().requestDisallowInterceptTouchEvent(distanceX > distanceY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手势抬起或取消时，允许父组件拦截事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Only the parent's permission is changed here, so the list decides its own interception
        // as usual.
        return super.onInterceptTouchEvent(ev);
    }

    protected ViewPager2ToRecyclerView() {
        super(null);
    }

    public ViewPager2ToRecyclerView(Context context) {
        super(context);
    }

    public ViewPager2ToRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
