/*
 * Filters clicks by time per view, using the map held by ThrottleClickListener, and allows 1000 ms
 * by default.
 */
package app.util;

import android.view.View;

import java.util.WeakHashMap;

public final class ThrottleClickUtils {
    public static int defaultThrottleInterval(ThrottleClickListener listener) {
        return 1000;
    }

    public static void performThrottleClick(ThrottleClickListener listener, View v) {
        WeakHashMap<View, Long> views = ThrottleClickListener.lastClickTimes;
        Long lastClickTime = views.get(v);
        // A view never clicked counts as last clicked at time 0, so its first click passes.
        if (lastClickTime == null) {
            lastClickTime = 0L;
        }
        long currentTime = System.currentTimeMillis();
        // With 1000 ms, a click at 4500 after an accepted click at 3800 is dropped and does not
        // move the window; a click at 4900 passes.
        if (currentTime - lastClickTime > listener.getThrottleInterval()) {
            views.put(v, currentTime);
            listener.onThrottleClick(v);
        }
    }

}
