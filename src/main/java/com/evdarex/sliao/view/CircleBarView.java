/*
 * Draws a ring progress indicator: a faint full-circle track with a round-capped white arc on top
 * whose sweep is progressNum out of maxNum. Each setter stores its value and invalidates, so every
 * change redraws, and onDraw works out the ring's rectangle again from the current size and
 * padding on each pass.
 */
package com.evdarex.sliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress grows towards its maximum (an upload's
 * bytes sent out of its size).
 */
public class CircleBarView extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public long maxNum = 100;
    public long progressNum;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
    }

    public void setMaxNum(long maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(long progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // stroke inside the padded area.
        float half = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // A zero or negative maximum draws only the track and never divides by zero.
        if (maxNum > 0) {
            // Progress is clamped to maxNum so the arc never passes a full turn: 25 of 100 gives
            // 90 degrees, and 150 of 100 gives 360.
            float sweep = 360f * Math.min(progressNum, maxNum) / maxNum;
            // Angle 0 points right and arcs sweep clockwise, so starting at -90 begins the bar at
            // the top.
            canvas.drawArc(bounds, -90, sweep, false, barPaint);
        }
    }
}
