/*
 * Label span that draws just an outline: a rounded rectangle stroked in the span's color around
 * the label area, with no text. The spanClearer hook blanks Spanned text on update for spans that
 * install it. updateDrawState forces padding to 10 before the base class runs.
 */
package ui.exit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;

import app.util.DensityUtils;

import stylespan.LabelSpan;
import stylespan.LabelSpanHooks;
import stylespan.LabelSpanParams;

public class RoundedBackgroundSpan extends LabelSpan {
    public static LabelSpanHooks.ParamsHook spanClearer = new LabelSpanHooks.ParamsHook() {
        @Override
        public void onInit(LabelSpanParams styleSpanParams, boolean fromInit) {

        }

        @Override
        public void onUpdate(LabelSpanParams styleSpanParams) {
            // 文本为 Spanned 时将其置空
            if (styleSpanParams.text instanceof Spanned) {
                styleSpanParams.text = "";
            }
        }
    };

    /**
     * Reused on every draw; drawBackground sets its style and color again each time.
     */
    public final Paint strokePaint = new Paint(); // 外边框画笔


    @Override
    public void updateDrawState(LabelSpanParams styleSpanParams, TextPaint tp, boolean isSelected) {
        // Set before super.updateDrawState, so any padding given earlier is replaced with 10 on
        // every update.
        styleSpanParams.padding = 10;
        super.updateDrawState(styleSpanParams, tp, isSelected);
    }

    // 绘制圆角边框
    @Override
    public void drawBackground(LabelSpanParams styleSpanParams, Canvas c, float left, float top) {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(styleSpanParams.color);
        // An 80dp radius on both axes is larger than half of any label shorter than 160dp; Canvas
        // then shrinks the radii to fit, which gives semicircular ends.
        c.drawRoundRect(
                new RectF(left, top, styleSpanParams.width + left, styleSpanParams.height + top),
                DensityUtils.dpToPx(80.0F), DensityUtils.dpToPx(80.0F),
                strokePaint);
        styleSpanParams.color = 0;// 绘制后将颜色置 0，并保存画布状态
        c.save();
    }

    // 空实现
    @Override
    public void drawText(LabelSpanParams styleSpanParams, String s, Canvas c, float x, float y, Paint paint) {
    }


}
