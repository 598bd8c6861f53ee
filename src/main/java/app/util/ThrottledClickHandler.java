package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottledClickHandler extends com.chad.library.adapter.base.listener.OnItemClickListener {
    // Time of the last accepted click per view
    public static final WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    int getThrottleInterval();

    void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position);
}
