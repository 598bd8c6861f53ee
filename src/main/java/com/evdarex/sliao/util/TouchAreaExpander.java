package com.evdarex.sliao.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * 增加控件触摸区域辅助工具类
 */
public class TouchAreaExpander {

    /**
     * 扩大控件的触摸区域，四个方向扩大相同值
     *
     * @param target 目标视图
     * @param delta  四个方向扩大区域的值（单位：像素点）
     */
    public static void expandTouchArea(View target, int delta) {
        // Uses the same delta on all four sides. For example, 8 px turns a 100×40 hit area into
        // 116×56.
        expandTouchAreaPosted(target, delta, delta, delta, delta);
    }

    /**
     * 扩大控件的触摸区域
     *
     * @param target      目标视图
     * @param extraTop    向上偏移扩大区域的值（单位：像素点）
     * @param extraBottom 向下偏移扩大区域的值（单位：像素点）
     * @param extraLeft   向左偏移扩大区域的值（单位：像素点）
     * @param extraRight  向右偏移扩大区域的值（单位：像素点）
     */
    public static void expandTouchAreaPosted(final View target, final int extraTop, final int extraBottom, final int extraLeft, final int extraRight) {
        if (target == null) {
            return;
        }
        // Posted so it runs after layout, because the hit rect can still be empty before that. A
        // null target is ignored.
        target.post(() -> applyTouchDelegate(target, extraTop, extraBottom, extraLeft, extraRight));
    }

    /**
     * 应用扩大的触摸区域代理
     *
     * @param target      目标视图，其触摸区域将被扩大
     * @param extraTop    向上偏移扩大区域的值（单位：像素点）
     * @param extraBottom 向下偏移扩大区域的值（单位：像素点）
     * @param extraLeft   向左偏移扩大区域的值（单位：像素点）
     * @param extraRight  向右偏移扩大区域的值（单位：像素点）
     */
    public static void applyTouchDelegate(final View target, final int extraTop, final int extraBottom, final int extraLeft, final int extraRight) {
        // 获取被扩大区域的视图的父视图
        View parent = (ViewGroup) target.getParent();
        // A view with no parent is left unchanged.
        if (parent == null) {
            return;
        }

        // 构建触摸区域代理
        // 使用目标视图的命中区域作为基础，并根据方向偏移调整大小。
        Rect bounds = new Rect();
        // The hit rect is in the parent's coordinates, which is what the parent's TouchDelegate
        // works in. Example: a view at left 10, top 20, right 110, bottom 60 with 8 px on each
        // side becomes 2, 12, 118, 68.
        target.getHitRect(bounds);
        bounds.top -= extraTop;
        bounds.bottom += extraBottom;
        bounds.left -= extraLeft;
        bounds.right += extraRight;

        // 创建并设置父视图的触摸区域代理
        TouchDelegate touchDelegate = new TouchDelegate(bounds, target);
        // A parent holds a single TouchDelegate, so expanding another child of the same parent
        // replaces this one. The rect is fixed here and does not follow later layout changes.
        parent.setTouchDelegate(touchDelegate);
    }

}
