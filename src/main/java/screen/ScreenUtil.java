/*
 * Passes the screen width, screen height and status bar height straight through to utilcode's
 * ScreenUtils and BarUtils.
 */
package screen;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * The screen and status bar sizes, in pixels.
 */
public final class ScreenUtil {

    /**
     * Only the static methods are used, so no instance is made.
     */
    private ScreenUtil() {
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static int getStatusBarHeight() {
        return BarUtils.getStatusBarHeight();
    }
}
