package chat.holder;

import app.util.DensityUtils;

/**
 * Sizes of the chat message bubbles, in pixels.
 */
public final class ChatLayoutConfig {

    /** The width of a voice bubble before the length of the clip is added. */
    public static final int BASE_WIDTH = DensityUtils.dpToPx(60);
    /** The widest a voice bubble grows. */
    public static final int MAX_WIDTH = DensityUtils.dpToPx(250);

    private ChatLayoutConfig() {
    }
}
