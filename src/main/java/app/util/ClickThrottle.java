/*
 * Drops repeated item clicks on the same view that arrive within the handler's interval. Each
 * accepted click time is stored in ThrottledClickHandler's shared map.
 */
package app.util;

import android.view.View;

public final class ClickThrottle {
    // Default minimum interval between two accepted clicks, in milliseconds
    public static int getDefaultInterval(ThrottledClickHandler handler) {
        return 1000;
    }

    public static void throttleClick(ThrottledClickHandler handler, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        Long lastClick = ThrottledClickHandler.lastClickTimes.get(view);
        if (lastClick == null) {
            lastClick = 0L;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The comparison is strict. With 1000 ms, a click exactly 1000 ms after the last is
        // dropped and one at 1001 ms passes. A view with no entry counts from time zero, so its
        // first click passes.
        if (currentTimeMillis - lastClick.longValue() > handler.getThrottleInterval()) {
            ThrottledClickHandler.lastClickTimes.remove(view);
            ThrottledClickHandler.lastClickTimes.put(view, Long.valueOf(currentTimeMillis));
            handler.onThrottledClick(adapter, view, position);
        }
    }
}
