/*
 * Returns the PageItem for an indicator index and makes up positions past either end of the list
 * by shifting the first or last item sideways by whole widths.
 */
package app.indicator;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.List;

import page.PageItem;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RectUtils {
    // Indices outside the list are extrapolated from the nearest end rect, shifted by whole widths
    public static PageItem extendRect(List<PageItem> rects, int index) {
        // With an empty list, any index lands here, and rects.get then throws
        // IndexOutOfBoundsException.
        if (index < 0 || index > rects.size() - 1) {
            PageItem rect = new PageItem();

            if (index < 0) {
                PageItem firstRect = rects.get(0);
                // index is negative, so the first rect moves left by that many widths, e.g. left
                // 0, width 100 and index -2 give left -200. Top and bottom are copied unchanged.
                rect.left = firstRect.left + firstRect.width() * index;
                rect.top = firstRect.top;
                rect.right = firstRect.right + firstRect.width() * index;
                rect.bottom = firstRect.bottom;
                rect.contentLeft = firstRect.contentLeft + firstRect.width() * index;
                rect.contentTop = firstRect.contentTop;
                rect.contentRight = firstRect.contentRight + firstRect.width() * index;
                rect.contentBottom = firstRect.contentBottom;

            } else {
                // extendIndex counts the steps past the last item, e.g. three rects and index 4
                // give 2, so a last left of 200 with width 100 becomes 400.
                int extendIndex = index - rects.size() + 1;
                PageItem lastRect = rects.get(rects.size() - 1);
                rect.left = lastRect.left + lastRect.width() * extendIndex;
                rect.top = lastRect.top;
                rect.right = lastRect.right + lastRect.width() * extendIndex;
                rect.bottom = lastRect.bottom;
                rect.contentLeft = lastRect.contentLeft + lastRect.width() * extendIndex;
                rect.contentTop = lastRect.contentTop;
                rect.contentRight = lastRect.contentRight + lastRect.width() * extendIndex;
                rect.contentBottom = lastRect.contentBottom;
            }

            return rect;

        } else {
            return rects.get(index);
        }
    }
}
