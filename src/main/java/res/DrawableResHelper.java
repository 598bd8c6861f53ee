package res;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ResourceUtils;

/**
 * Reads the app's own resources and assets through the application context.
 */
public final class DrawableResHelper {

    private DrawableResHelper() {
    }

    /**
     * A new drawable of the given resource id (drawable or mipmap).
     */
    public static Drawable getDrawable(int id) {
        return ResourceUtils.getDrawable(id);
    }

    /**
     * The whole text of an asset file, or null when it can't be read.
     */
    public static String readAsset(String assetPath, String charsetName) {
        return ResourceUtils.readAssets2String(assetPath, charsetName);
    }
}
