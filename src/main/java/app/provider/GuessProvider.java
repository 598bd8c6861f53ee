/*
 * Maps the GuessModule's three levels onto android.util.Log and passes the caller's tag and text
 * through unchanged; the shared instance is built lazily by double-checked locking on the class.
 */
package app.provider;

import android.util.Log;

import app.api.GuessModule;

/**
 * The app's GuessModule: diagnostics go to the Android log, reported errors at error level.
 */
public class GuessProvider implements GuessModule {

    /**
     * The field is volatile, so a thread that reads it outside the lock sees the fully built
     * object.
     */
    public static volatile GuessProvider instance;

    public static GuessProvider getInstance() {
        if (instance == null) {
            synchronized (GuessProvider.class) {
                if (instance == null) {
                    instance = new GuessProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void reportError(String tag, String message) {
        Log.e(tag, message);
    }
}
