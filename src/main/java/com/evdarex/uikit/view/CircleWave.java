/*
 * Animates concentric rings that grow from initRadiusRatio of the half-width out to the half-width
 * while fading out. A CountDownTimer ticking every 16 ms adds the real time that has passed to
 * elapsed and invalidates the view. onDraw works out every ring's radius and alpha from elapsed,
 * duration and interval. Duration and interval are set in seconds and stored in milliseconds.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class CircleWave extends View {
    public Paint paint;
    public int color;
    public int strokeWidth;
    public float initRadiusRatio;
    public long interval;
    public long duration;
    public CountDownTimer timer;
    /**
     * Total animation time in milliseconds. Restarting the timer does not reset it, so the rings
     * continue from where they were.
     */
    public long elapsed;

    public CircleWave(Context context) {
        this(context,null);
    }

    public CircleWave(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleWave(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public CircleWave(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public final boolean isTimerRunning(){
        return timer != null;
    }

    public void stop(){
        cancelTimer();
    }

    public void start(){
        startTimer();
    }

    public final void startTimer(){
        cancelTimer();
        // A one-element array lets the anonymous timer update the previous remaining time. It
        // starts at the timer's total, so the first tick adds the time since start.
        long[] preUntilFinished = new long[]{Long.MAX_VALUE};
        // Ticks every 16 ms and accumulates the elapsed time for the animation.
        timer = new CountDownTimer(Long.MAX_VALUE, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsed += preUntilFinished[0] - millisUntilFinished;
                preUntilFinished[0] = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                timer = null;
                invalidate();
            }
        };
        timer.start();
    }

    public final void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no duration nothing is drawn, which also avoids the modulo by zero below.
        if(duration == 0){
            return;
        }
        float maxRadius = getWidth() / 2f;
        float initRadius = maxRadius * initRadiusRatio;
        long belongTime = elapsed % duration;
        // Once the first cycle has passed, adding one duration keeps rings from the previous cycle
        // on screen. For example, with duration 3000, interval 1000 and elapsed 7500, belongTime
        // becomes 4500. The loop skips 4500 and 3500 (fraction 1 or more) and draws rings at
        // fractions 0.83, 0.5 and 0.17.
        if(elapsed > duration){
            belongTime += duration;
        }
        // One ring per interval, growing and fading out over the duration.
        while(belongTime > 0){
            // Requires interval > 0; otherwise belongTime never drops to zero and the loop does
            // not end.
            float diff = maxRadius - initRadius;
            float radiusDiff = belongTime / 1f / duration;
            if(radiusDiff < 1f){
                float radius = initRadius + diff * radiusDiff;
                // Alpha falls linearly as the ring grows. For example, fraction 0.5 gives alpha
                // 127.
                int alpha = (int)((1f - radiusDiff)*255);
                paint.setAlpha(alpha);
                canvas.drawCircle(getWidth()/2f,getHeight()/2f,radius,paint);
            }
            belongTime -= interval;
        }
    }

    public void setColor(int color) {
        if(this.color == color){
            return;
        }
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setDuration(float duration) {
        // Converts seconds to milliseconds and truncates, so 1.5 becomes 1500.
        long correctedDuration = (long)(duration * 1000);
        if(this.duration == correctedDuration){
            return;
        }
        this.duration = correctedDuration;
        // Recreates the timer only if it was already running; elapsed is kept.
        if(isTimerRunning()){
            start();
        }
    }

    public void setInitRadiusRatio(float initRadiusRatio) {
        if(this.initRadiusRatio == initRadiusRatio){
            return;
        }
        this.initRadiusRatio = initRadiusRatio;
        invalidate();
    }

    public void setInterval(float interval) {
        long correctedInterval = (long)(interval * 1000);
        if(this.interval == correctedInterval){
            return;
        }
        // No redraw here; the next timer tick uses the new spacing.
        this.interval = correctedInterval;
    }

    public void setStrokeWidth(int strokeWidth) {
        if(this.strokeWidth == strokeWidth){
            return;
        }
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
