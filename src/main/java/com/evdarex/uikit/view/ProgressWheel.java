/*
 * Draws an endless spinner, a quarter-circle arc whose start angle is read from the uptime clock.
 * Each frame schedules the next one for as long as the view is visible.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading spinner: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {
    /**
     * Degrees per second.
     */
    public static final float SPEED = 270f;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Taking the angle from the clock keeps the speed at 270 degrees a second whatever the
        // frame rate. At 2000 ms, for example, 540 % 360 gives 180.
        float start = (SystemClock.uptimeMillis() * SPEED / 1000f) % 360f;
        canvas.drawArc(bounds, start, 90, false, paint);
        // The redraw loop stops once the view is not VISIBLE and starts again on the next draw.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
