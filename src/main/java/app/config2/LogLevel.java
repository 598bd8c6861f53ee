/*
 * Log levels in ordinal order from debug up to error, plus none.
 */
package app.config2;

public enum LogLevel {

    LevelDebug,

    LevelInfo,

    LevelWarning,

    LevelError,

    LevelNone
}
