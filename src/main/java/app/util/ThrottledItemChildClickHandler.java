/*
 * Click listener contract that throttleClick calls through; lastClickTimes, as an interface field,
 * is one static map shared by every implementation, and its weak keys let views be collected.
 */
package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottledItemChildClickHandler extends com.chad.library.adapter.base.listener.OnItemChildClickListener {

    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    void onThrottledClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position);

    int getIntervalMillis();
}
