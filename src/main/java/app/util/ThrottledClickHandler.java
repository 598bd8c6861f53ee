package app.util;

import android.view.View;

import java.util.WeakHashMap;

public interface ThrottledClickHandler extends i6.d_2 {
    // Time of the last accepted click per view
    public static final WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    int getThrottleInterval();

    void onThrottledClick(e6.f_2<?, ?> adapter, View view, int position);
}
