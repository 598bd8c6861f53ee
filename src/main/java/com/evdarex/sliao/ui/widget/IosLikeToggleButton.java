/*
 * Draws an on/off switch by hand: a rounded track, a shrinking white ripple and a round thumb. A
 * click flips the state, runs a 500 ms overshoot animation from 0 to 1 (or back), and notifies the
 * listener once. Each animation frame goes through updateProgress, which maps the progress to the
 * thumb position, ripple size and track colour and then redraws. onLayout derives the geometry
 * that updateProgress and onDraw read, so positions are only meaningful after layout.
 */
package com.evdarex.sliao.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class IosLikeToggleButton extends View{
    /**
     * Logical state; toggle flips it and fires the listener, while setChecked and setUnchecked
     * change it silently.
     */
    public boolean checked = false;

    /**
     * Height of the ripple pill: thumbSize when off (progress 0), shrinking to 10 px when on
     * (progress 1); onLayout resets it to 0, which hides the ripple until the next updateProgress.
     */
    public float rippleSize; //波纹大小
    public int currentColor;
    public int colorOn, colorOff, rippleColor, thumbColor; //开启时颜色，关闭时颜色，波纹颜色，滑块颜色
    public Paint paint;
    public ValueAnimator animator;
    /**
     * Gap in px kept between the thumb's travel range and the track ends; the thumb is made four
     * margins shorter than the view height.
     */
    public int thumbSize, thumbMargin = 2;
    public float thumbX, centerY, radius, minThumbX, trackRadius, maxThumbX, rightX;
    public RectF rect = new RectF();
    public OnToggleChangedListener listener;

    public void setOnToggleChanged(OnToggleChangedListener l) {
        this.listener = l;
    }

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IosLikeToggleButton(Context context, AttributeSet attrs, int defaultAttrs) {
        super(context, attrs, defaultAttrs);
        initView();
    }

    private void onViewClicked(View v) {
        toggle();
    }

    private void onAnimatorUpdate(ValueAnimator animation) {
        // The animated value is a boxed float and is read back through its text form.
        updateProgress(Float.parseFloat(animation.getAnimatedValue().toString()));
    }

    /**
     * Progress 0 is off and 1 is on, and the overshoot interpolator can push it slightly past
     * either end. For example, at 0.5 with the view enabled, red = 0xC6 + 0.5 × (0xDA − 0xC6) =
     * 208. Each channel is clamped to 0..255 because an overshoot can push it out of range.
     */
    public final void updateProgress(float value) {
        thumbX = interpolate(value, 0, 1, minThumbX, maxThumbX);
        rippleSize = interpolate(1 - value, 0, 1, 10, thumbSize);

        int startRed, startGreen, startBlue;
        // When the view is disabled, both colour ends are colorOff, so the track stays grey
        // whatever the progress.
        if (isEnabled()) {
            startRed = Color.red(colorOn);
            startGreen = Color.green(colorOn);
            startBlue = Color.blue(colorOn);
        } else {
            startRed = Color.red(colorOff);
            startGreen = Color.green(colorOff);
            startBlue = Color.blue(colorOff);
        }

        int toRed = Color.red(colorOff);
        int toGreen = Color.green(colorOff);
        int toBlue = Color.blue(colorOff);
        int red = (int) interpolate(1 - value, 0, 1, startRed, toRed);
        int green = (int) interpolate(1 - value, 0, 1, startGreen, toGreen);
        int blue = (int) interpolate(1 - value, 0, 1, startBlue, toBlue);

        currentColor = Color.rgb(clamp(red, 0, 0xFF), clamp(green, 0, 0xFF), clamp(blue, 0, 0xFF));

        // Can be called from any thread: it invalidates directly on the main looper and posts the
        // invalidate otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public final int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public final void initView() {
        initPaint();
        initColors();
        initAnimator();
        // Order matters only for the colours, since currentColor starts as colorOff before the
        // first draw.
        setOnClickListener(this::onViewClicked);
    }

    public final void initAnimator() {
        animator = new ValueAnimator();
        animator.addUpdateListener(this::onAnimatorUpdate);
        animator.setInterpolator(new OvershootInterpolator(1.5f));
        animator.setDuration(500);
    }

    public final void initColors() {
        colorOn = Color.parseColor("#C6F432");
        colorOff = Color.parseColor("#dadbda");
        rippleColor = Color.parseColor("#ffffff");
        thumbColor = Color.parseColor("#ffffff");
        currentColor = colorOff;
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final float interpolate(float value, float valueMin, float valueMax, float outputMin, float outputMax) {
        // Linear map with no clamping: inputs outside valueMin..valueMax give outputs outside the
        // output range.
        return outputMin + (((value - valueMin) / (valueMax - valueMin)) * (outputMax - outputMin));
    }

    /**
     * Jumps to the state with no animation and no listener call; before layout the thumb bounds
     * are still 0, but onLayout later places the thumb from checked.
     */
    public void setUnchecked() {
        checked = false;
        animator.cancel();
        updateProgress(0f);
    }

    public void setChecked() {
        checked = true;
        animator.cancel();
        updateProgress(1f);
    }

    /**
     * Restarting replaces any values still running, so a quick second tap reverses the motion from
     * its start.
     */
    public final void animateToggle(boolean checked) {
        if (checked) {
            animator.setFloatValues(0f, 1f);
        } else {
            animator.setFloatValues(1f, 0f);
        }
        animator.start();
    }

    /**
     * The listener is told the new state as the animation starts, not when it ends.
     */
    public void toggle() {
        checked = !checked;
        animateToggle(checked);
        if (listener != null) {
            listener.onToggled(checked);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are drawn in order: full track, the ripple pill from the thumb to the right end,
        // a track-coloured disc around the thumb, then the white thumb on top.
        rect.set(0f, 0f, getWidth(), getHeight());
        paint.setColor(currentColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (rippleSize > 0) {
            float size = rippleSize * 0.5f;
            // The pill spans from thumbX to rightX, widened by half its height at each end, so it
            // shrinks towards the right as it thins out.
            rect.set(thumbX - size, centerY - size, rightX + size, centerY + size);
            paint.setColor(rippleColor);
            canvas.drawRoundRect(rect, size, size, paint);
        }
        rect.set(thumbX - 1 - radius, centerY - radius, thumbX + 1.1f + radius, centerY + radius);
        paint.setColor(currentColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float size = thumbSize * 0.5f;
        rect.set(thumbX - size, centerY - size, 
                thumbX + size, centerY + size);
        paint.setColor(thumbColor);
        canvas.drawRoundRect(rect, size, size, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // With height no greater than width, centerY equals radius. For example, at 110×60 px:
        // radius 30, rightX 80, thumb travel 32..78, thumbSize 52.
        radius = Math.min(width, height) * 0.5f;
        trackRadius = centerY = radius;
        rightX = width - trackRadius;
        minThumbX = radius + thumbMargin;
        maxThumbX = rightX - thumbMargin;
        thumbSize = height - thumbMargin * 4;
        // Places the thumb from the logical state, so a layout pass during an animation snaps it
        // to its end position.
        thumbX = checked ? maxThumbX : minThumbX;
        rippleSize = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY specs are passed through unchanged.
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        Resources r = Resources.getSystem();
        // Wrap-content or unbounded sizes become a fixed 55×30 dp, converted with the system
        // display metrics rather than this view's context.
        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, r.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            height = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, r.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(width, height);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-evaluates the colour immediately, because updateProgress picks its start colour from
        // isEnabled; a running animation picks up the change on its next frame.
        if (!animator.isRunning()) {
            updateProgress(checked ? 1f : 0f);
        }
    }

    public interface OnToggleChangedListener {
        void onToggled(boolean value);
    }
}
