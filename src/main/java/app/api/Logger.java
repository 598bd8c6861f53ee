package app.api;

/**
 * Messages for the user: short and long toasts of a string resource, and debug, info and error
 * output.
 */
public interface Logger {
    void showShort(int messageId);

    void showLong(int messageId);

    void debug(String message);

    void error(Throwable error);

    void info(String message);

    /**
     * The tagged forms only write to the Android log; they show the user nothing.
     */
    default void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    default void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    default void error(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    /** Same as {@link #error(String, String, Throwable)}. */
    default void e(String tag, String message, Throwable error) {
        error(tag, message, error);
    }
}
