/*
 * Shows a draggable preview of an unread conversation in one of two stacked item views and slides
 * between them when a message arrives. Dragging and edge snapping work as in FloatingButton,
 * without parent intercept requests or taps. setMessage fills the item view chosen by swapped and
 * plays the slide, and a null message clears both views and hides the button. animating blocks
 * setMessage until the cycle ends, and the end of the cycle flips swapped.
 */
package com.evdarex.sliao.ui.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.ImageLoader;

import com.xiayueapp.love.R;

import screen.ScreenUtil;

import unread.UnreadConversationItem;

import java.util.List;

/**
 * 悬浮按钮
 */
public class HomeFloatingButton extends FrameLayout {
    public int leftPosition;
    public int topPosition;
    public int lastRawX;
    public int lastRawY;

    public int rawX;
    public int rawY;

    public boolean dragged;
    public RectF moveArea;

    /**
     * Read by index 0 and 1 without checks, so it must hold at least two views before setMessage
     * or playSwapAnimation runs.
     */
    public List<View> itemViews;

    /**
     * False makes index 0 the view that setMessage fills; each finished swap cycle flips it.
     */
    public boolean swapped;
    /**
     * True from the start of a swap until its 500 ms slide and 1500 ms pause end, 2000 ms in all;
     * setMessage does nothing while it is set.
     */
    public boolean animating;

    /**
     * The last message accepted by setMessage, or null after clearing.
     */
    public UnreadConversationItem message;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (moveArea == null) {
                    moveArea = new RectF(0, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
                }
                leftPosition = getLeft();
                topPosition = getTop();
                lastRawX = Math.round(event.getRawX());
                lastRawY = Math.round(event.getRawY());
                dragged = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                rawX = Math.round(event.getRawX());
                rawY = Math.round(event.getRawY());

                int offX = rawX - lastRawX;
                int offY = rawY - lastRawY;
                leftPosition += offX;
                topPosition += offY;
                lastRawX = rawX;
                lastRawY = rawY;

                // Uses the same 5 px threshold on each step as FloatingButton, so smaller steps
                // only add to the target.
                if (Math.abs(offX) > 5 || Math.abs(offY) > 5) {
                    // 拖动距离超过阈值（记为拖动），拖动悬浮按钮到指定位置
                    moveTo(leftPosition, topPosition);
                    dragged = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragged) {
                    // 如果是拖动，则将悬浮按钮移到左侧或右侧边缘
                    int x = rawX > moveArea.centerX() ? (int) moveArea.right - getWidth() : 0;
                    moveTo(x, topPosition);
                } else {
                    // A tap tells no listener: setListener stores none and Listener has no methods.
                }
            }
            default:
            // Up falls through to here after snapping; cancel leaves the button where the last
            // move put it.
            case MotionEvent.ACTION_CANCEL: {
                break;
            }
        }
        // Always true, so the whole gesture stays with this view.
        return true;
    }

    /**
     * The body is empty, so the passed listener is dropped.
     */
    public void setListener(Listener listener) {
    }

    public void setMoveArea(RectF moveArea) {
        this.moveArea = moveArea;
    }

    public final void moveTo(int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Clamps x and y to moveArea less the view's size, the same rule as in FloatingButton.
        params.setMargins((int) (Math.min(Math.max(x, moveArea.left), moveArea.right - getWidth())),
                (int) (Math.min(Math.max(y, moveArea.top), moveArea.bottom - getHeight())),
                0, 0);
        setLayoutParams(params);
    }

    /**
     * 播放来回滚动动画
     */
    public final void playSwapAnimation() {
        animating = true;

        // 老View：被替换下的View
        View oldView = itemViews.get((!swapped ? 1 : 0));
        // 新View：替换上的View
        View newView = itemViews.get((swapped ? 1 : 0));

        // The view setMessage just filled is newView: with swapped false it is index 0 and oldView
        // is index 1. oldView rises from 0 to -45 dp while newView rises from 45 dp to 0.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(oldView, "translationY", 0, -DensityUtils.dpToPx(45));
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(newView, "translationY", DensityUtils.dpToPx(45), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(upAnimator, bottomAnimator);
        // Both slides run together for 500 ms and speed up toward the end.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(500);

        // Animating from 1 to 1 changes nothing; it only adds a 1500 ms pause so animating stays
        // set through the pause.
        ValueAnimator delayAnimator = ValueAnimator.ofInt(1, 1);
        delayAnimator.setDuration(1500);

        AnimatorSet swapCycleAnimator = new AnimatorSet();
        swapCycleAnimator.playSequentially(animatorSet, delayAnimator);

        swapCycleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Flipping makes the view just shown the one the next setMessage fills.
                swapped = !swapped;
                animating = false;

                // No listener is told: setListener stores none and Listener has no methods.
            }
        });

        swapCycleAnimator.start();
    }

    public interface Listener {
    }

    /**
     * 获取正在显示的消息
     *
     * @return 消息，如果目前已显示默认值，则为null
     */
    public UnreadConversationItem getMessage() {
        return message;
    }

    /**
     * 设置新消息（动画播放中无法设置）
     */
    public void setMessage(UnreadConversationItem message) {
        // A message that arrives during a swap is dropped, not queued, and the stored message
        // stays as before.
        if (animating) {
            return;
        }

        this.message = message;

        if (message != null) {
            setVisibility(View.VISIBLE);
            // This is the view the following swap slides in.
            View currentView = itemViews.get(swapped ? 1 : 0);

            // 设置名称和内容
            ((TextView) currentView.findViewById(R.id.tv_name)).setText(message.getShowName());
            ((TextView) currentView.findViewById(R.id.tv_context)).setText(message.getLastMessage());

            // 加载图片
            ImageLoader.getInstance().load(getContext(), message.getPortrait(),
                    (ImageView) currentView.findViewById(R.id.iv_avatar),
                    R.mipmap.app_today_star_moren, DensityUtils.dpToPx(2 * 15.5f), DensityUtils.dpToPx(2 * 15.5f),
                    null);

            playSwapAnimation();
        } else {
            // 清空文字、图片
            for (View view : itemViews.subList(0, itemViews.size())) {
                ((TextView) view.findViewById(R.id.tv_name)).setText(null);
                ((TextView) view.findViewById(R.id.tv_context)).setText(null);

                ImageLoader.getInstance().clear(getContext(), (ImageView) view.findViewById(R.id.iv_avatar));
                ((ImageView) view.findViewById(R.id.iv_avatar)).setImageDrawable(null);
            }
            setVisibility(View.GONE);
        }
    }

    protected HomeFloatingButton() {
        super(null);
    }
}
