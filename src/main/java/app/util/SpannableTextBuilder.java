package app.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

/**
 * Builds a styled text for a TextView segment by segment: each append starts a segment, and the
 * style calls that follow (colour, size, bold, click) apply to that segment. create, build or
 * apply puts the text into the view.
 */
public class SpannableTextBuilder {

    public final TextView textView;
    public final SpannableStringBuilder text = new SpannableStringBuilder();
    public int segmentStart;
    public boolean clickable;

    public SpannableTextBuilder(TextView textView) {
        this.textView = textView;
    }

    /** Builds a text that is not bound to a view; create only returns it. */
    public SpannableTextBuilder() {
        this(null);
    }

    /** Starts building the text of the view. */
    public static SpannableTextBuilder with(TextView textView) {
        return new SpannableTextBuilder(textView);
    }

    /** Same as {@link #with(TextView)}. */
    public static SpannableTextBuilder of(TextView textView) {
        return with(textView);
    }

    /** Same as {@link #with(TextView)}. */
    public static SpannableTextBuilder from(TextView textView) {
        return with(textView);
    }

    /** Appends a new segment. */
    public SpannableTextBuilder append(CharSequence segment) {
        segmentStart = text.length();
        text.append(segment == null ? "" : segment);
        return this;
    }

    /** Appends an image resource as a new segment. */
    public SpannableTextBuilder appendImage(int drawableRes) {
        append(" ");
        return span(new ImageSpan(textView == null ? Utils.getApp() : textView.getContext(), drawableRes));
    }

    /** Appends an image resource as a new segment, aligned as ImageSpan's verticalAlignment says. */
    public SpannableTextBuilder appendImage(int drawableRes, int verticalAlignment) {
        append(" ");
        return span(new ImageSpan(textView == null ? Utils.getApp() : textView.getContext(), drawableRes, verticalAlignment));
    }

    /** Ends the current segment, so later styles need a new append. */
    public SpannableTextBuilder endSegment() {
        segmentStart = text.length();
        return this;
    }

    /** Colours the current segment. */
    public SpannableTextBuilder setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /** Same as {@link #setForegroundColor(int)}. */
    public SpannableTextBuilder foregroundColor(int color) {
        return setForegroundColor(color);
    }

    /** Same as {@link #setForegroundColor(int)}. */
    public SpannableTextBuilder setColor(int color) {
        return setForegroundColor(color);
    }

    /** Same as {@link #setForegroundColor(int)}. */
    public SpannableTextBuilder color(int color) {
        return setForegroundColor(color);
    }

    /** Sizes the current segment, in dp when dp is true, else in pixels. */
    public SpannableTextBuilder absoluteSize(int size, boolean dp) {
        return span(new AbsoluteSizeSpan(size, dp));
    }

    /** Same as {@link #absoluteSize(int, boolean)}. */
    public SpannableTextBuilder setFontSize(int size, boolean dp) {
        return absoluteSize(size, dp);
    }

    /** Sizes the current segment in pixels. */
    public SpannableTextBuilder setFontSize(int px) {
        return absoluteSize(px, false);
    }

    /** Same as {@link #setFontSize(int)}. */
    public SpannableTextBuilder setFontSizePx(int px) {
        return absoluteSize(px, false);
    }

    /** Same as {@link #absoluteSize(int, boolean)}. */
    public SpannableTextBuilder size(int size, boolean dp) {
        return absoluteSize(size, dp);
    }

    /** Same as {@link #absoluteSize(int, boolean)}. */
    public SpannableTextBuilder setTextSize(int size, boolean dp) {
        return absoluteSize(size, dp);
    }

    /** Same as {@link #setFontSize(int)}. */
    public SpannableTextBuilder setTextSize(int px) {
        return absoluteSize(px, false);
    }

    /** Makes the current segment bold. */
    public SpannableTextBuilder setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    /** Makes the current segment clickable, in the colour, underlined or not. */
    public SpannableTextBuilder clickable(int color, boolean underline, View.OnClickListener listener) {
        clickable = true;
        return span(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        });
    }

    /** Makes the current segment clickable with the given span. */
    public SpannableTextBuilder clickable(ClickableSpan span) {
        clickable = true;
        return span(span);
    }

    /** Same as {@link #clickable(int, boolean, View.OnClickListener)}. */
    public SpannableTextBuilder setClickSpan(int color, boolean underline, View.OnClickListener listener) {
        return clickable(color, underline, listener);
    }

    /** Puts the text into the view and returns it. */
    public SpannableStringBuilder create() {
        if (textView == null) {
            return text;
        }
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(0);
        }
        textView.setText(text);
        return text;
    }

    /** Same as {@link #create()}. */
    public SpannableStringBuilder build() {
        return create();
    }

    /** Same as {@link #create()}. */
    public SpannableStringBuilder apply() {
        return create();
    }

    private SpannableTextBuilder span(Object span) {
        text.setSpan(span, segmentStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
