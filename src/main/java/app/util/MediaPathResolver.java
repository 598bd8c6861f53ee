package app.util;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * The file path to upload for a picked media item: the compressed file when there is one, else
 * the cropped one, else the copy made for Android Q, else the real path and last the content path.
 */
public final class MediaPathResolver {

    private MediaPathResolver() {
    }

    public static String getPath(LocalMedia media) {
        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
            return media.getCompressPath();
        }
        if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
            return media.getCutPath();
        }
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            return media.getAndroidQToPath();
        }
        if (!TextUtils.isEmpty(media.getRealPath())) {
            return media.getRealPath();
        }
        return media.getPath();
    }

    /** Same as {@link #getPath(LocalMedia)}. */
    public static String resolve(LocalMedia media) {
        return getPath(media);
    }

    /** Same as {@link #getPath(LocalMedia)}. */
    public static String resolvePath(LocalMedia media) {
        return getPath(media);
    }
}
