/*
 * Throttled click handler bound to one DynamicDetailActivity. onClick gives each click and this
 * listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick forwards the view to
 * DynamicDetailActivity.forwardMediaClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

public final class DetailMediaClick
implements ThrottleClickListener {
    public final DynamicDetailActivity activity;

    public DetailMediaClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No override of the timing; ThrottleClickUtils provides its default for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicDetailActivity.forwardMediaClick(this.activity, view);
    }
}
