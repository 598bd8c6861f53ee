/*
 * Throttled click handler holding one DynamicReleaseActivity. onClick gives each click and this
 * listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick hands the view to
 * DynamicReleaseActivity.forwardPreviewVideoClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;

public final class ReleasePreviewVideoClick
implements ThrottleClickListener {
    public final DynamicReleaseActivity activity;

    public ReleasePreviewVideoClick(DynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No override of the timing; ThrottleClickUtils supplies the default for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicReleaseActivity.forwardPreviewVideoClick(this.activity, view);
    }
}
