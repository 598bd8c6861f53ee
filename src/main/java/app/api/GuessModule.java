package app.api;

/**
 * Tagged log of the app's own diagnostics: verbose traces, information and reported errors.
 */
public interface GuessModule {
    void verbose(String tag, String message);

    void info(String tag, String message);

    /**
     * An unexpected state worth reporting; it does not stop the caller.
     */
    void reportError(String tag, String message);

    /**
     * Same as {@link #verbose(String, String)}.
     */
    default void v(String tag, String message) {
        verbose(tag, message);
    }
}
