package ui.exit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;

import app.util.DensityUtils;

import wp.d_2;
import xp.b_2;
import xp.k_2;

public class RoundedBackgroundSpan extends k_2 {
    /**
     * Replaces Spanned text with an empty string and leaves plain strings as they are. The init
     * hook does nothing.
     */
    public static b_2.a_2 spanClearer = new b_2.a_2() {
        @Override
        public void a(d_2 styleSpanParams, boolean fromInit) {

        }

        @Override
        public void b(d_2 styleSpanParams) {
            // 文本为 Spanned 时将其置空
            if (styleSpanParams.c instanceof Spanned) {
                styleSpanParams.c = "";
            }
        }
    };

    public final Paint strokePaint = new Paint(); // 外边框画笔


    @Override
    public void d(d_2 styleSpanParams, TextPaint tp, boolean isSelected) {
        // Set before calling the parent so the parent reads 10.
        styleSpanParams.n = 10;
        super.d(styleSpanParams, tp, isSelected);
    }

    // 绘制圆角边框
    @Override
    public void h(d_2 styleSpanParams, Canvas c, float left, float top) {
        // Stroke only, so the inside stays unfilled. Canvas clamps corner radii to half the box,
        // so the 80dp radius makes fully round ends on any box under 160dp.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(styleSpanParams.k);
        c.drawRoundRect(
                new RectF(left, top, styleSpanParams.p + left, styleSpanParams.q + top),
                DensityUtils.dpToPx(80.0F), DensityUtils.dpToPx(80.0F),
                strokePaint);
        styleSpanParams.k = 0;// 绘制后将颜色置 0，并保存画布状态
        c.save();
    }

    // 空实现
    @Override
    public void i(d_2 styleSpanParams, String s, Canvas c, float x, float y, Paint paint) {
    }


}
