package app.text;

/**
 * Tells whether a text is empty.
 */
public final class StringEmptyChecker {

    private StringEmptyChecker() {
    }

    /** True for null, an empty text or one of only blanks. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
