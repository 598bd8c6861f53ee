/*
 * Measures elapsed wall-clock milliseconds between start and stop calls, keeping start times on a
 * stack so pairs can nest and each stop matches the latest unmatched start. A stop with no
 * matching start logs an error and turns timing off for good, after which every call does nothing
 * or returns -1.
 */
package app.util;

import java.util.Stack;

import app.api.Logger;
import app.inject.ServiceLocator;

public class CostTimer {
    public static final String TAG = "k";
    public static CostTimer instance = null;
    public final Stack<Long> startTimes = new Stack<Long>();
    public boolean enabled = true;
    public final Logger logger;

    public CostTimer() {
        logger = ServiceLocator.get(Logger.class);
    }


    public static CostTimer getInstance() {
        if (instance == null) {
            instance = new CostTimer();
        }
        return instance;
    }

    public void start() {
        if (!enabled) return;
        startTimes.push(System.currentTimeMillis());
    }

    public long stop() {
        if (!enabled) return  -1L;
        if (startTimes.isEmpty()) {
            logger.e(TAG, "StartTime stack is empty." + "Will stop collect cost.", new Throwable());
            enabled = false;
            return -1L;
        }
        // For example, a start at 1000 and a stop at 1250 returns 250.
        return System.currentTimeMillis() - startTimes.pop();
    }
}
