package app.helper;

import com.blankj.utilcode.util.ImageUtils;

/**
 * Reads the size of an image file without loading it.
 */
public final class ImageSizeReader {

    private ImageSizeReader() {
    }

    /** {width, height} of the image, or {-1, -1} when the file is not an image. */
    public static int[] readSize(String path) {
        return ImageUtils.getSize(path);
    }
}
