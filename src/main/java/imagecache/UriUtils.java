package imagecache;

import android.net.Uri;

import java.io.File;

/**
 * Turns an image key into the Uri an ImageView can show.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The file Uri of the key's file. */
    public static Uri toUri(String key) {
        return Uri.fromFile(new File(key));
    }
}
