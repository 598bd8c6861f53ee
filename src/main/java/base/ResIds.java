/*
 * Each constant copies the matching R.id value, so code outside the generated R class refers to
 * these views through one holder. Renaming an id in a layout means changing its line here too.
 */
package base;

import com.xiayueapp.love.R;

/**
 * View ids of the chat input bar, its more panel, the chat message rows and the image preview.
 */
public final class ResIds {
    /**
     * Ids of the input bar and its more panel. Holders look them up with findViewById.
     */
    public static final int contentView = R.id.contentView;
    public static final int sendButton = R.id.sendButton;
    public static final int voiceButton = R.id.voiceButton;
    public static final int cameraButton = R.id.cameraButton;
    public static final int extraButton = R.id.extraButton;
    public static final int sendTextButton = R.id.sendTextButton;
    public static final int heartBeatLayout = R.id.heartBeatLayout;
    public static final int sendBtnLayout = R.id.sendBtnLayout;
    public static final int inputText = R.id.inputText;
    public static final int inputMoreContainer = R.id.inputMoreContainer;
    public static final int moreActionLayout = R.id.moreActionLayout;
    public static final int inputMoreView = R.id.inputMoreView;
    public static final int badgeView = R.id.badgeView;
    public static final int iconView = R.id.iconView;
    public static final int titleView = R.id.titleView;
    /**
     * Ids of the message row layout: time, content and extra frames, the selection box, the left
     * and right sides, and the sending spinner. ContentMessageHolder finds msg_sending_pb through
     * this class.
     */
    public static final int msg_time_tv = R.id.msg_time_tv;
    public static final int msg_content_fl = R.id.msg_content_fl;
    public static final int msg_extra_fl = R.id.msg_extra_fl;
    public static final int select_cb = R.id.select_cb;
    public static final int left_layout = R.id.left_layout;
    public static final int msg_sending_pb = R.id.msg_sending_pb;
    public static final int right_layout = R.id.right_layout;
    /**
     * Ids of the file message row: name, size, status text and icon.
     */
    public static final int file_name_tv = R.id.file_name_tv;
    public static final int file_size_tv = R.id.file_size_tv;
    public static final int file_status_tv = R.id.file_status_tv;
    public static final int file_icon_iv = R.id.file_icon_iv;
    /**
     * Ids of the merged message row: its title and content text.
     */
    public static final int merge_layout = R.id.merge_layout;
    public static final int merge_title_tv = R.id.merge_title_tv;
    public static final int merge_content_tv = R.id.merge_content_tv;
    public static final int tv_percent = R.id.tv_percent;

    /**
     * The private constructor keeps this class from being instantiated, so it serves only as a
     * holder of constants.
     */
    private ResIds() {
    }
}
