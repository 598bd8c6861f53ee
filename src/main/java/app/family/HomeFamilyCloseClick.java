/*
 * Throttled listener that finishes a HomeFamilyActivity: onClick passes this object to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick calls finish on the activity.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class HomeFamilyCloseClick implements ThrottleClickListener {
    public final HomeFamilyActivity activity;

    public HomeFamilyCloseClick(HomeFamilyActivity activity) {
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
        // The view argument is not used; finish is called with no arguments.
        activity.finish();
    }
}
