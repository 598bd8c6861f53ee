/*
 * Holds string resource ids in three groups: the titles of the chat input actions, the path prefix
 * and download states of a file message, and the texts of the image preview.
 */
package res;

import com.xiayueapp.love.R;

/**
 * Strings of the chat input actions, file messages and the image preview.
 */
public final class StringIds {
    /**
     * Titles line up with IconIds by position: in both, first to fourth are photo, camera, video
     * and file.
     */
    public static final int firstActionTitle = R.string.chat_action_photo;
    public static final int secondActionTitle = R.string.chat_action_camera;
    public static final int thirdActionTitle = R.string.chat_action_video;
    public static final int fourthActionTitle = R.string.chat_action_file;
    public static final int file_path_prefix = R.string.chat_file_path_prefix;
    /**
     * The four states a file message can show: sent, downloading, downloaded, and not yet
     * downloaded.
     */
    public static final int file_status_sent = R.string.chat_file_status_sent;
    public static final int file_status_downloading = R.string.chat_file_status_downloading;
    public static final int file_status_downloaded = R.string.chat_file_status_downloaded;
    public static final int file_status_not_downloaded = R.string.chat_file_status_not_downloaded;
    public static final int origin_image_loaded = R.string.image_preview_origin_loaded;
    public static final int save_image = R.string.image_preview_save_image;
    public static final int save_success = R.string.image_preview_save_success;

    private StringIds() {
    }
}
