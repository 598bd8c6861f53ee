package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.xiayueapp.love.R;

/**
 * An image control of the layouts whose art is a placeholder shape: it writes its content
 * description across the image, so a control without text of its own says what it does. It is at
 * least as wide as its word.
 */
public class LabelledImageButton extends AppCompatImageButton {
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backdropPaint = new Paint();
    public final float padding;

    public LabelledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.app_color_main_text));
        backdropPaint.setColor(ContextCompat.getColor(context, R.color.app_color_white_60));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    /** A word set by the screen after the layout was inflated is measured and drawn again. */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence label = getContentDescription();
        if (!TextUtils.isEmpty(label)) {
            int labelWidth = (int) Math.ceil(labelPaint.measureText(label.toString()) + 2 * padding);
            setMeasuredDimension(Math.max(getMeasuredWidth(), labelWidth), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        // Placeholder art that the code set writes its own word; the button adds none beside it.
        if (TextUtils.isEmpty(label) || getDrawable() instanceof WordPlaceholderDrawable) {
            return;
        }
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float top = (getHeight() - (metrics.descent - metrics.ascent)) / 2;
        canvas.drawRect(0, top, getWidth(), top + metrics.descent - metrics.ascent, backdropPaint);
        canvas.drawText(label.toString(), getWidth() / 2f, top - metrics.ascent, labelPaint);
    }
}
