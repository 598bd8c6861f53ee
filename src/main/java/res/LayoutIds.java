package res;

import com.xiayueapp.love.R;

/**
 * Layouts of the chat input bar, its more panel, the chat message contents and the image preview.
 */
public final class LayoutIds {
    public static final int chatInputLayout = R.layout.chat_input_bar;
    public static final int inputMoreLayout = R.layout.chat_input_more_fragment;
    public static final int moreItemLayout = R.layout.chat_input_more_item;
    public static final int message_content_file = R.layout.message_content_file;
    public static final int message_content_merge = R.layout.message_content_merge;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;

    private LayoutIds() {
    }
}
