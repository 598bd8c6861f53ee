package numbers;

/**
 * Parses numbers from texts without throwing.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The number in the text, or 0 when it holds none. */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
