package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class VideoFrameUtils {
    public static Bitmap getVideoFrame(Context context, String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            try {
                if (path.startsWith("content://")) {
                    mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
                } else {
                    mediaMetadataRetriever.setDataSource(path);
                }
                // Time 0 with option 2, OPTION_CLOSEST_SYNC, returns the sync frame nearest the
                // start of the video.
                bitmap = mediaMetadataRetriever.getFrameAtTime(0L, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is null if loading failed. The finally block still releases the retriever
            // before the value reaches the caller.
            return bitmap;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning from finally replaces the frame already chosen, so a failed release
                // yields null even after a successful grab.
                return null;
            }
        }
    }

    public static Bitmap getVideoFrameFromPath(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Any exception from loading, such as IllegalArgumentException for an invalid path,
            // propagates after the retriever is released.
            mediaMetadataRetriever.setDataSource(path);
            return mediaMetadataRetriever.getFrameAtTime(0L, 2);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                // A failed release is only logged here, so the grabbed frame is still returned.
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getVideoFrameFromUri(Context context, String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            try {
                if (path.startsWith("content://")) {
                    mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
                } else {
                    mediaMetadataRetriever.setDataSource(path);
                }
                bitmap = mediaMetadataRetriever.getFrameAtTime(0L, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
                // As in getVideoFrame, a failed release discards the frame and returns null.
                return null;
            }
        }
    }
}
