package imagefile;

import android.graphics.Bitmap;
import android.view.View;

import com.blankj.utilcode.util.ImageUtils;

import java.io.File;

/**
 * Takes a picture of a view and saves pictures to the gallery.
 */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** What the view shows, as a bitmap. */
    public static Bitmap toBitmap(View view) {
        return ImageUtils.view2Bitmap(view);
    }

    /** Saves the bitmap to the gallery; the saved file, or null when saving failed. */
    public static File saveToFile(Bitmap bitmap, Bitmap.CompressFormat format) {
        return ImageUtils.save2Album(bitmap, format);
    }
}
