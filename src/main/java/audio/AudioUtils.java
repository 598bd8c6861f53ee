package audio;

import android.media.MediaMetadataRetriever;

/**
 * Reads facts about audio files.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /** The length of the recording in milliseconds, or 0 when it cannot be read. */
    public static long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing to free.
            }
        }
    }
}
