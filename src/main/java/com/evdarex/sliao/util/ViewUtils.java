package com.evdarex.sliao.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a view in grey (for things the user does not own yet) or in its own colours.
 */
public final class ViewUtils {

    /** The view's own colours. */
    public static final int FILTER_NONE = 0;

    private ViewUtils() {
    }

    /** Mode {@link #FILTER_NONE} draws the view normally; any other mode draws it in grey. */
    public static void setFilterMode(View view, int mode) {
        if (mode == FILTER_NONE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
