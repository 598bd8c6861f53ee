package app.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread once calls have stopped for the delay: every trigger
 * restarts the wait, so a burst of triggers runs the action once.
 */
public class Debouncer {

    public final Runnable action;
    public final long delayMillis;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public Debouncer(Runnable action, long delayMillis) {
        this.action = action;
        this.delayMillis = delayMillis;
    }

    public void trigger() {
        handler.removeCallbacks(action);
        handler.postDelayed(action, delayMillis);
    }

    /** Drops a run that is still waiting. */
    public void cancel() {
        handler.removeCallbacks(action);
    }
}
