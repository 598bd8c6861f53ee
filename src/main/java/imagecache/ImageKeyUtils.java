package imagecache;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Where downloaded chat images are kept: each image has a key, the path of its file in the
 * app's image cache folder.
 */
public final class ImageKeyUtils {

    private ImageKeyUtils() {
    }

    /** The image cache folder, created when missing. */
    public static File getCacheDir() {
        File dir = new File(Utils.getApp().getCacheDir(), "chat_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The key (file path) of an image of a message, from its UUID and size type. */
    public static String buildKey(String uuid, int type) {
        return new File(getCacheDir(), type + "_" + uuid).getAbsolutePath();
    }

    /** The path of the file kept for the key, or null when none is on disk. */
    public static String getLocalPath(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        File file = new File(key);
        if (!file.isAbsolute()) {
            file = new File(getCacheDir(), key);
        }
        return file.isFile() ? file.getAbsolutePath() : null;
    }
}
