/*
 * Carries a FamilyDetail to FamilyDetailActivity.onExitClick on click; onClick passes the tap to
 * ThrottleClickUtils.performThrottleClick with this listener, and onThrottleClick calls the
 * activity with the stored object and the view.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;

import app.model2.FamilyDetail;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyDetailExitClick implements ThrottleClickListener {
    public final FamilyDetailActivity activity;
    public final FamilyDetail user;

    public FamilyDetailExitClick(FamilyDetailActivity activity, FamilyDetail user) {
        this.activity = activity;
        this.user = user;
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
        // The argument order is the stored object first, then the view.
        activity.onExitClick(user, view);
    }
}
