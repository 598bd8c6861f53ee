package app.thread;

import android.os.Looper;

import eo.d_2;
import ue.a_2;

public class MainThreadUtil {

    /**
     * Wraps isMainThread as a d_2 so a_2.a can call it.
     */
    public final static d_2 mainThreadCheck = () -> isMainThread();

    public static boolean isMainThreadSafe() {
        return a_2.a(mainThreadCheck);
    }

    /**
     * True only when the caller's looper is the main looper. Threads without a looper get false.
     */
    public static boolean isMainThread() throws Exception {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
