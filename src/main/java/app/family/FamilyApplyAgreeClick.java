/*
 * Throttled click listener that ends in FamilyApplyListActivity.onAgreeSelectedClick: onClick
 * gives this object and the view to ThrottleClickUtils.performThrottleClick, and onThrottleClick
 * makes the activity call.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyApplyListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyApplyAgreeClick implements ThrottleClickListener {
    public final FamilyApplyListActivity activity;

    public FamilyApplyAgreeClick(FamilyApplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval is not fixed here but taken from
        // ThrottleClickUtils.defaultThrottleInterval.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onAgreeSelectedClick(view);
    }
}
