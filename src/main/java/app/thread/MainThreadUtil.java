/*
 * Reports whether the current thread is Android's main thread, routing the check through
 * AutoDispose's plugin hook so a replacement check can be installed there.
 */
package app.thread;

import android.os.Looper;

import io.reactivex.functions.BooleanSupplier;
import com.uber.autodispose.android.AutoDisposeAndroidPlugins;

public class MainThreadUtil {

    /**
     * Wraps isMainThread as a BooleanSupplier so AutoDisposeAndroidPlugins.onCheckMainThread can
     * call it.
     */
    public final static BooleanSupplier mainThreadCheck = () -> isMainThread();

    public static boolean isMainThreadSafe() {
        return AutoDisposeAndroidPlugins.onCheckMainThread(mainThreadCheck);
    }

    public static boolean isMainThread() throws Exception {
        // Threads without a Looper get null here and so count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
