/*
 * Converts points between screen coordinates and coordinates relative to a view, using
 * getLocationOnScreen; each offset array needs at least two entries.
 */
package app.util;

import android.view.View;

public class ViewLocationUtils {

    /**
     *  位置相加
     */
    public static int[] addScreenOffset(View target, int[] offset) {
        int[] parentLocation = new int[2];
        target.getLocationOnScreen(parentLocation);
        int[] result = new int[2];
        // The result starts at zero, so += acts as plain assignment: a view at (100,200) with
        // offset (10,20) gives (110,220).
        result[0] += parentLocation[0] + offset[0];
        result[1] += parentLocation[1] + offset[1];
        return result;
    }

    public static int[] subtractScreenOffset(View target, int[] offset) {
        int[] parentLocation = new int[2];
        target.getLocationOnScreen(parentLocation);
        int[] result = new int[2];
        // Screen point (150,260) minus a view at (100,200) gives (50,60).
        result[0] = offset[0] - parentLocation[0];
        result[1] = offset[1] - parentLocation[1];
        return result;
    }

    public static int[] convertPointBetweenViews(View view, View targetView, int[] offset) {
        int[] location = new int[2];
        //得到该view在屏幕上的绝对坐标
        int[] targetLocation = new int[2];
        view.getLocationOnScreen(location);
        // 添加偏移
        location[0] = location[0] + offset[0];
        location[1] = location[1] + offset[1];
        targetView.getLocationOnScreen(targetLocation);
        //依次减去
        location[0] = location[0] - targetLocation[0];
        location[1] = location[1] - targetLocation[1];
        return location;
    }
}
