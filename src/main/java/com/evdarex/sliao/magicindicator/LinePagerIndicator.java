/*
 * Draws one rounded bar whose ends and colour are recomputed on every onPageScrolled from the
 * PageItem list passed to onPagesChanged. For a position and offset it works out the bar's
 * placement under the current item and under the next one. The left end and the right end then
 * move toward the next placement through two separate interpolators, so the bar can stretch and
 * shrink as it slides. onDraw only paints the last computed rectangle, and the setters change
 * fields without redrawing, so their effect shows from the next scroll callback.
 */
package com.evdarex.sliao.magicindicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.indicator.RectUtils;
import app.pager.PageChangeListener;
import page.PageItem;

/**
 * A line under the current title that slides to the next title as the pager scrolls. The line
 * spans the whole title (MODE_MATCH_EDGE), its text (MODE_WRAP_CONTENT) or lineWidth centred under
 * it (MODE_EXACTLY); its colour blends between the colors of the two titles.
 */
public class LinePagerIndicator extends View implements PageChangeListener {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    public int mode = MODE_MATCH_EDGE;
    public Interpolator startInterpolator = new LinearInterpolator();
    public Interpolator endInterpolator = new LinearInterpolator();
    public float lineHeight;
    public float lineWidth;
    public float roundRadius;
    public float xOffset;
    public float yOffset;
    public List<Integer> colors = new ArrayList<>();
    public List<PageItem> pageItems = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF lineRect = new RectF();
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // Defaults are in density-independent pixels: at a density of 2 the bar is 6 px high and,
        // in MODE_EXACTLY, 20 px wide.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first onPageScrolled lineRect is all zeros, so nothing visible is drawn.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // There are no items before the host's first layout, so the bar stays where it was.
        if (pageItems.isEmpty()) {
            return;
        }
        if (!colors.isEmpty()) {
            // Colours cycle by position: with three colours, position 4 uses index 1 and blends
            // toward index 2 as offset goes from 0 to 1. abs keeps a negative position from
            // indexing below zero.
            int color = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(offset, color, nextColor));
        }
        PageItem current = RectUtils.extendRect(pageItems, position);
        // position + 1 is fetched on the last page too, where it lies past the end of pageItems.
        PageItem next = RectUtils.extendRect(pageItems, position + 1);
        float left = lineLeft(current);
        float right = lineRight(current);
        // Left end moving from 100 to 300, linear, at offset 0.25 lands at 150; a faster end
        // interpolator lets the right end lead, so the bar stretches.
        lineRect.left = left + (lineLeft(next) - left) * startInterpolator.getInterpolation(offset);
        lineRect.right = right + (lineRight(next) - right) * endInterpolator.getInterpolation(offset);
        // The bar sits on the view's bottom edge, lifted by yOffset.
        lineRect.top = getHeight() - lineHeight - yOffset;
        lineRect.bottom = getHeight() - yOffset;
        invalidate();
    }

    private float lineLeft(PageItem item) {
        if (mode == MODE_EXACTLY) {
            // MODE_EXACTLY centres the bar and ignores xOffset: an item at left 100 with width 80
            // and lineWidth 30 gives 125 to 155.
            return item.left + (item.width() - lineWidth) / 2;
        }
        // The other modes inset both ends by xOffset, from the full bounds or, in
        // MODE_WRAP_CONTENT, from the content bounds.
        return (mode == MODE_WRAP_CONTENT ? item.contentLeft : item.left) + xOffset;
    }

    private float lineRight(PageItem item) {
        if (mode == MODE_EXACTLY) {
            return item.left + (item.width() + lineWidth) / 2;
        }
        return (mode == MODE_WRAP_CONTENT ? item.contentRight : item.right) - xOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPagesChanged(List<PageItem> pageItems) {
        // Keeps the caller's list object itself, so changes the caller later makes to that list
        // show here too.
        this.pageItems = pageItems;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // null falls back to linear, so onPageScrolled never has to check for a missing
        // interpolator.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }
}
