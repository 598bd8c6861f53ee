/*
 * Forwards clicks to FamilyDetailActivity.onRankClick; unlike the FamilyDetail-bound listeners it
 * stores no data item, and its onClick delegates to ThrottleClickUtils.performThrottleClick while
 * onThrottleClick calls the activity.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyDetailRankClick implements ThrottleClickListener {
    public final FamilyDetailActivity activity;

    public FamilyDetailRankClick(FamilyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // Only the view is passed to the activity.
        activity.onRankClick(view);
    }
}
