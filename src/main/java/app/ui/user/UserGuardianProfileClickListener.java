/*
 * Opens the profile of one intimacy entry from the guardian list: each instance pairs the activity
 * with the item it was built for, and a tap that passes the throttle sends both, plus the View, to
 * openGuardProfile.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserGuardianActivity;

import app.model2.IntimacyList;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Bound to one IntimacyItem at construction, so each row needs its own instance. Throttled clicks
 * open that item's profile.
 */
public final class UserGuardianProfileClickListener implements ThrottleClickListener {
    public final UserGuardianActivity activity;
    /**
     * Fixed at construction, so reusing one listener across recycled rows would keep opening the
     * profile of the row it was first created for.
     */
    public final IntimacyList.IntimacyItem item;
    public UserGuardianProfileClickListener(UserGuardianActivity activity, IntimacyList.IntimacyItem item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override
    public final void onThrottleClick(View v) {
        UserGuardianActivity.openGuardProfile(activity, item, v);
    }
}
