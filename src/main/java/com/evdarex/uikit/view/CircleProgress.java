/*
 * Draws a background bitmap masked by a pie-shaped sector whose sweep follows progress, so more or
 * less of the image shows around the circle. A resource id loads the bitmap, and onSizeChanged
 * scales it to a square of the view's smaller side and sets the bounds used for the sector.
 * Drawing happens only when both the bitmap and the bounds exist. clockwise and reverse choose
 * where the sector starts and whether it covers the done part or the remaining part.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    public boolean clockwise;
    public Paint paint;
    /**
     * A fraction in which 1 covers the full circle. For example, 0.25 sweeps 90 degrees.
     */
    public float progress;
    public RectF bounds;
    public float duration;
    public Bitmap background;
    public int backgroundResId;
    public boolean reverse;
    public CountDownTimer timer;
    public PorterDuffXfermode xfermode;
    public CircleProgress(Context context) {
        this(context,null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The same paint draws the sector and then the bitmap, so this 0x99 alpha also applies to
        // the bitmap that is drawn.
        paint.setColor(0x99000000);
        // SRC_IN keeps bitmap pixels only where the sector has already been drawn on the layer.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public void stopTimer(){
        cancelTimer();
    }

    public final void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public float getDuration(){
        return duration;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(background != null && bounds != null){
            // An offscreen layer, vertically centred on the bitmap, makes SRC_IN mask against the
            // sector alone instead of whatever lies behind the view.
            int saveCount = canvas.saveLayer(0,(getHeight() - background.getHeight())/2f,background.getWidth(),(getHeight() + background.getHeight())/2f,null,Canvas.ALL_SAVE_FLAG);
            // Sweep starts at the top (-90 degrees); direction and covered part depend on clockwise/reverse.
            float startAngle;
            float progressAngle;
            if(reverse) {
                if (clockwise) {
                    // Shows the remaining part in clockwise order. For example, progress 0.25
                    // gives start 0 and sweep 270, which covers from three o'clock round to the
                    // top.
                    startAngle = -90f + 360f * progress;
                    progressAngle = 270f - startAngle;
                } else {
                    startAngle = -90f;
                    // For example, progress 0.25 gives sweep 270 clockwise from the top, ending at
                    // nine o'clock. The last quarter, nine o'clock back to the top, is left
                    // uncovered.
                    progressAngle = 360f * (1f - progress);
                }
            }else{
                if (!clockwise) {
                    // Fills anticlockwise from the top. For example, progress 0.25 gives start 180
                    // and sweep 90, which covers nine o'clock up to the top.
                    startAngle = 270f - 360f * progress;
                    progressAngle = 360f * progress;
                } else {
                    startAngle = -90f;
                    progressAngle = 360f * progress;
                }
            }
            // useCenter=true makes this a pie wedge through the centre instead of a thin arc.
            canvas.drawArc(bounds,startAngle,progressAngle,true,paint);

            // Keep only the part of the bitmap covered by the arc.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(background,0,(getHeight() - background.getHeight())/2f,paint);

            // Clears the transfer mode so the next frame draws its sector normally before masking.
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the smaller side. For example, a 200x120 view scales the bitmap to 120x120 and
        // centres it vertically, so bounds becomes (0, 0, 120, 120).
        int targetSize = Math.min(w,h);
        if(background != null){
            Bitmap target = Bitmap.createScaledBitmap(background,targetSize,targetSize,true);
            bounds = new RectF(0,(getHeight() - target.getHeight())/2f,target.getWidth(),(getHeight() + target.getHeight())/2f);
            // The scaled bitmap replaces the loaded one, so any later size change scales from this
            // copy.
            background = target;
        }
    }

    public void setBackgroundResId(int backgroundResId){
        // Setting the same id again does nothing. Because the field starts at 0, an initial
        // setBackgroundResId(0) is also a no-op.
        if(this.backgroundResId == backgroundResId){
            return;
        }
        this.backgroundResId = backgroundResId;
        if (backgroundResId > 0) {
            background = BitmapFactory.decodeResource(getResources(),backgroundResId);
            // A view that is already laid out won't get onSizeChanged again, so the bitmap is
            // scaled now. Otherwise the first layout scales it and sets bounds.
            if (getWidth() > 0 && getHeight() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }else{
            // Zero or negative ids drop the bitmap, which stops onDraw from drawing anything.
            background = null;
        }
        invalidate();
    }

    public void setClockwise(boolean clockwise){
        if(this.clockwise == clockwise){
            return;
        }
        this.clockwise = clockwise;
        invalidate();
    }

    public void setDuration(float duration) {
        this.duration = duration;
        // Changing the duration cancels any running timer but does not redraw.
        stopTimer();
    }

    public void setListener(ProgressListener listener) {
    }

    public void setProgress(float progress) {
        // Compares floats exactly, so any different value, however close, triggers a redraw.
        if(this.progress == progress){
            return;
        }
        stopTimer();
        this.progress = progress;
        invalidate();
    }

    public void setReverse(boolean reverse){
        if(this.reverse == reverse){
            return;
        }
        this.reverse = reverse;
        invalidate();
    }

    public interface ProgressListener{
    }
}
