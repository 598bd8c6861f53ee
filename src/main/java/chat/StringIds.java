package chat;

import com.xiayueapp.love.R;

/**
 * Strings of the chat message lookups.
 */
public final class StringIds {
    public static final int message_not_found = R.string.chat_message_not_found;

    private StringIds() {
    }
}
