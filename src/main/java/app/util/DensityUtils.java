/*
 * Converts between dp and pixels, using AutoSizeUtils for dp to px and the display density for px
 * to dp. The application context is used when no context is given.
 */
package app.util;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class DensityUtils {
    public static int dpToPx(float dpValue) {
        return dpToPxWithContext(Utils.getApp(), dpValue);
    }

    public static int dpToPxWithContext(Context context, float dpValue) {
        return AutoSizeUtils.dp2px(context, dpValue);
    }

    public static int pxToDp(float pxValue) {
        return pxToDpWithContext(Utils.getApp(), pxValue);
    }

    public static int pxToDpWithContext(Context context, float pxValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 31 px at
        // density 2.0 gives 15.5 + 0.5, cast to 16.
        return (int) ((pxValue / context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
