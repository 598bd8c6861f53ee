/*
 * Throttled click handler bound to one DynamicReleaseActivity. onClick routes each click and this
 * listener through ThrottleClickUtils.performThrottleClick, and onThrottleClick forwards the view
 * to DynamicReleaseActivity.forwardPickMediaClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;

public final class ReleaseThrottleClick
implements ThrottleClickListener {
    public final DynamicReleaseActivity activity;

    public ReleaseThrottleClick(DynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval is ThrottleClickUtils' default; no custom timing is applied.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicReleaseActivity.forwardPickMediaClick(this.activity, view);
    }
}
