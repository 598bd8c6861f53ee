/*
 * Click listener whose default onClick passes through ThrottleClickUtils, so onThrottleClick runs
 * only for clicks spaced further apart than getThrottleInterval on the same view.
 */
package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottleClickListener extends View.OnClickListener {
    /**
     * Shared by all implementations; weak keys drop a view's entry once the view is collected.
     */
    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    @Override
    default void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    default int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    void onThrottleClick(View v);
}
