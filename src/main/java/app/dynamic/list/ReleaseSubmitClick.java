/*
 * Throttled click handler tied to one DynamicReleaseActivity. onClick sends each click with this
 * listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick passes the view to
 * DynamicReleaseActivity.forwardReleaseClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;

public final class ReleaseSubmitClick
implements ThrottleClickListener {
    public final DynamicReleaseActivity activity;

    public ReleaseSubmitClick(DynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses ThrottleClickUtils' default interval, with no per-listener value chosen here.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicReleaseActivity.forwardReleaseClick(this.activity, view);
    }
}
