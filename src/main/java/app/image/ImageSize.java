package app.image;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * The size a full-screen picture is asked for at: the screen's size in pixels.
 */
public final class ImageSize {

    private ImageSize() {
    }

    public static int getWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getHeight() {
        return ScreenUtils.getScreenHeight();
    }
}
