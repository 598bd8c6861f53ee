/*
 * Click listener for FamilyRankListActivity whose onThrottleClick calls the activity's
 * closeActivity method with the view; onClick delegates to
 * ThrottleClickUtils.performThrottleClick, passing itself.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyRankListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyRankListBackClick implements ThrottleClickListener {
    /**
     * Final and set once; the listener holds this activity reference for as long as the listener
     * itself exists.
     */
    public final FamilyRankListActivity activity;

    public FamilyRankListBackClick(FamilyRankListActivity activity) {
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
        activity.closeActivity(view);
    }
}
