/*
 * Throttled click handler holding one DynamicReleaseActivity. onClick hands each click with this
 * listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick forwards the view to
 * DynamicReleaseActivity.forwardClearVideoClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;

public final class ReleaseClearVideoClick
implements ThrottleClickListener {
    public final DynamicReleaseActivity activity;

    public ReleaseClearVideoClick(DynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses ThrottleClickUtils' default interval; change it here to give this control its own
        // timing.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicReleaseActivity.forwardClearVideoClick(this.activity, view);
    }
}
