package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler and the ways to run work on it, and the device's screen adaptation flag.
 */
public final class DeviceUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Whether screens convert the global density for AutoSize (set at start from the config).
     */
    public static volatile boolean densityAdapted = true;

    private DeviceUtils() {
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static boolean isDensityAdapted() {
        return densityAdapted;
    }

    /**
     * Runs the task later on the main thread, even when called from it.
     */
    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }

    /**
     * Runs the task on the main thread: at once when already on it, else posted.
     */
    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
