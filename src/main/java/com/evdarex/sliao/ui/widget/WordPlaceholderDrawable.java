package com.evdarex.sliao.ui.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.xiayueapp.love.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Placeholder art that says what it stands for: a square of its colour with its word written
 * along its bottom edge, as LabelledImageButton writes its word across itself. A resource gives both,
 * {@code <drawable class="com.evdarex.sliao.ui.widget.WordPlaceholderDrawable" android:text="@string/..." android:color="#..." />},
 * so an image the code sets from that resource (an input-bar icon, a title-bar icon, a banner page)
 * shows its word wherever the code puts it. It is at least as wide as its word.
 */
public class WordPlaceholderDrawable extends Drawable {
    /** The attributes read from the resource, in the ascending order obtainAttributes needs. */
    public static final int[] ATTRIBUTES = {android.R.attr.text, android.R.attr.color};

    public final Paint fillPaint = new Paint();
    public final Paint backdropPaint = new Paint();
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CharSequence word;
    public int size;
    public float padding;

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) {
        TypedArray values = resources.obtainAttributes(attrs, ATTRIBUTES);
        word = values.getText(0);
        fillPaint.setColor(values.getColor(1, resources.getColor(R.color.app_color_image_bg, theme)));
        values.recycle();
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, resources.getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, resources.getDisplayMetrics()));
        labelPaint.setColor(resources.getColor(R.color.app_color_main_text, theme));
        backdropPaint.setColor(resources.getColor(R.color.app_color_white_60, theme));
    }

    @Override
    public int getIntrinsicWidth() {
        return TextUtils.isEmpty(word) ? size : Math.max(size, (int) Math.ceil(labelPaint.measureText(word.toString()) + 2 * padding));
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), fillPaint);
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // The word keeps its size when the view scales the image (a centre-cropped cell or a
        // fitted title-bar icon), so it stays whole and readable. It runs along the bottom edge,
        // clear of a badge that the code lifts over the image's top corner.
        float[] matrix = new float[9];
        canvas.getMatrix().getValues(matrix);
        float scale = matrix[Matrix.MSCALE_X] > 0 ? matrix[Matrix.MSCALE_X] : 1;
        canvas.save();
        canvas.scale(1 / scale, 1 / scale, getBounds().exactCenterX(), getBounds().exactCenterY());
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float top = getBounds().exactCenterY() + getBounds().height() * scale / 2 - (metrics.descent - metrics.ascent);
        float halfWidth = getBounds().width() * scale / 2;
        canvas.drawRect(getBounds().exactCenterX() - halfWidth, top, getBounds().exactCenterX() + halfWidth, top + metrics.descent - metrics.ascent, backdropPaint);
        canvas.drawText(word.toString(), getBounds().exactCenterX(), top - metrics.ascent, labelPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        labelPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
