package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottledClickHandler2 extends i6.b_2 {

    /**
     * One map is shared by every implementer, and its weak keys let views be collected.
     */
    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    void onThrottledClick(e6.f_2<?, ?> adapter, View view, int position);

    int getIntervalMillis();
}
