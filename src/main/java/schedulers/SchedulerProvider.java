package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the app's Rx chains run on: the Android main thread for anything that touches
 * views, and the IO pool for network, disk and database work. The short names (get, main, ui,
 * scheduler, getScheduler) all stand for the main thread.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    /**
     * The Android main thread.
     */
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Same as {@link #mainThread()}.
     */
    public static Scheduler main() {
        return mainThread();
    }

    /**
     * Same as {@link #mainThread()}.
     */
    public static Scheduler ui() {
        return mainThread();
    }

    /**
     * Same as {@link #mainThread()}.
     */
    public static Scheduler get() {
        return mainThread();
    }

    /**
     * Same as {@link #mainThread()}.
     */
    public static Scheduler scheduler() {
        return mainThread();
    }

    /**
     * Same as {@link #mainThread()}.
     */
    public static Scheduler getScheduler() {
        return mainThread();
    }

    /**
     * The IO pool for blocking work.
     */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
