/*
 * Throttled listener ending in FamilyDetailActivity.onShareClick: onClick passes this object and
 * the view to ThrottleClickUtils.performThrottleClick, and onThrottleClick forwards the view to
 * the activity.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyDetailShareClick implements ThrottleClickListener {
    public final FamilyDetailActivity activity;

    public FamilyDetailShareClick(FamilyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Leaves the interval to ThrottleClickUtils.defaultThrottleInterval, so it follows that
        // shared default.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onShareClick(view);
    }
}
