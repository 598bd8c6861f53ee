/*
 * Click listener for FamilyApplyListActivity: onClick goes through ThrottleClickUtils, and
 * onThrottleClick passes the clicked view to the activity's onIgnoreSelectedClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyApplyListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyApplyClickListener implements ThrottleClickListener {
    public final FamilyApplyListActivity activity;

    public FamilyApplyClickListener(FamilyApplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval is ThrottleClickUtils' default for this listener, not a value of its own.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.activity.onIgnoreSelectedClick(view);
    }
}
