// Stand-in for the span library that the obfuscation map calls `xp` (its `k_2` class, not
// identified): a replacement span that draws its text as a label, first its background and then
// its text, with padding on both sides.
package stylespan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public abstract class LabelSpan extends ReplacementSpan {
    public final LabelSpanParams params = new LabelSpanParams();
    public LabelSpanHooks.ParamsHook hook;
    private boolean initialised;

    /** Measures the label with the paint: text width plus padding, and the font's line height. */
    public void updateDrawState(LabelSpanParams params, TextPaint paint, boolean selected) {
        params.width = paint.measureText(String.valueOf(params.text)) + 2 * params.padding;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        params.height = metrics.descent - metrics.ascent;
    }

    public void drawBackground(LabelSpanParams params, Canvas canvas, float left, float top) {
    }

    public void drawText(LabelSpanParams params, String text, Canvas canvas, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    private void prepare(Paint paint, CharSequence text, int start, int end) {
        params.text = text.subSequence(start, end);
        if (hook != null && !initialised) {
            initialised = true;
            hook.onInit(params, true);
        }
        if (hook != null) {
            hook.onUpdate(params);
        }
        updateDrawState(params, paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint), false);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metrics) {
        prepare(paint, text, start, end);
        return Math.round(params.width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        prepare(paint, text, start, end);
        drawBackground(params, canvas, x, top);
        drawText(params, String.valueOf(params.text), canvas, x + params.padding, y, paint);
    }
}
