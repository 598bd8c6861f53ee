package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottledClickHandler extends com.chad.library.adapter.base.listener.OnItemClickListener {
    // Time of the last accepted click per view
    public static final WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    default int getThrottleInterval() {
        return ClickThrottle.getDefaultInterval(this);
    }

    /**
     * Item clicks pass through ClickThrottle before onThrottledClick.
     */
    @Override
    default void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position);
}
