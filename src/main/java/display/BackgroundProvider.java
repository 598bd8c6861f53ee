package display;

import com.xiayueapp.love.R;

/**
 * The background drawn behind the messages of a chat screen.
 */
public final class BackgroundProvider {

    private BackgroundProvider() {
    }

    /** The drawable resource of the chat background. */
    public static int getChatBackground() {
        return R.drawable.chat_background;
    }
}
