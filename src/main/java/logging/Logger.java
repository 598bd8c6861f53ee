package logging;

import android.util.Log;

/**
 * Tagged log output to the Android log. The Application registers one instance with
 * ServiceLocator; {@link #debug} logs without one.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }
}
