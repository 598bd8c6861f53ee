package app.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Lets an action run at most once per interval, on the main thread. An action asked for inside
 * the interval runs when it ends, and only the latest one asked for runs.
 */
public class Throttler {

    public final long intervalMillis;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long lastRunTime;
    public Runnable pending;

    public Throttler(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public synchronized void throttle(Runnable action) {
        long wait = lastRunTime + intervalMillis - SystemClock.uptimeMillis();
        if (wait <= 0 && pending == null) {
            lastRunTime = SystemClock.uptimeMillis();
            handler.post(action);
            return;
        }
        boolean scheduled = pending != null;
        pending = action;
        if (!scheduled) {
            handler.postDelayed(this::runPending, Math.max(0, wait));
        }
    }

    private void runPending() {
        Runnable action;
        synchronized (this) {
            action = pending;
            pending = null;
            lastRunTime = SystemClock.uptimeMillis();
        }
        if (action != null) {
            action.run();
        }
    }
}
