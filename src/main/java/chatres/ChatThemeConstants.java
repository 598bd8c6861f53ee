package chatres;

/**
 * Look of the chat panels.
 */
public final class ChatThemeConstants {

    /** The selector of the more-actions grid: no highlight behind a pressed cell. */
    public static final int selector = android.R.color.transparent;

    private ChatThemeConstants() {
    }
}
