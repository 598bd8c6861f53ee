/*
 * Suppresses repeated clicks per child view, keeping each view's last accepted click time in the
 * interface's shared weak map, where a missing entry counts as time 0.
 */
package app.util;

import android.view.View;

import java.util.WeakHashMap;

public final class ItemChildClickThrottle {
    public static int getDefaultInterval(ThrottledItemChildClickHandler handler) {
        return 1000;
    }

    // Forwards the click only when the handler's interval has passed since the last click on this view
    public static void throttleClick(ThrottledItemChildClickHandler handler, 
            final com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, final View view, final int position) {
        final WeakHashMap<View, Long> map = ThrottledItemChildClickHandler.lastClickTimes;
        final Long storedTime = map.get(view);
        final Long lastClickTime = storedTime == null ? Long.valueOf(0L) : storedTime;
        final long currentTime = System.currentTimeMillis();
        // The test is strict and only accepted clicks are stored: with an interval of 1000, a
        // click 1000 ms after the last accepted one is dropped and one at 1001 ms is passed on,
        // and dropped clicks leave the stored time unchanged.
        if (currentTime - lastClickTime > handler.getIntervalMillis()) {
            map.remove(view);
            map.put(view, currentTime);
            handler.onThrottledClick(adapter, view, position);
        }
    }

}
