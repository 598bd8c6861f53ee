package app.api;

/**
 * Logging interface with a buffer size, a level and debug, info and error output.
 */
public interface Logger {
    void setBufferSize(int size);

    void setLevel(int level);

    void debug(String message);

    void error(Throwable error);

    void info(String message);
}
