/*
 * Maps the four chat input actions (first to fourth: photo, camera, video and file) and the
 * merged-message bubbles for the user's own side and the other side to their drawable ids.
 */
package res;

import com.xiayueapp.love.R;

/**
 * Icons of the chat input actions and the merged-message bubbles.
 */
public final class IconIds {
    public static final int firstActionIcon = R.drawable.chat_action_photo;
    public static final int secondActionIcon = R.drawable.chat_action_camera;
    public static final int thirdActionIcon = R.drawable.chat_action_video;
    public static final int fourthActionIcon = R.drawable.chat_action_file;
    public static final int merge_bubble_self = R.drawable.chat_merge_bubble_self;
    public static final int merge_bubble_other = R.drawable.chat_merge_bubble_other;

    /**
     * Private, so this constant holder is never instantiated.
     */
    private IconIds() {
    }
}
