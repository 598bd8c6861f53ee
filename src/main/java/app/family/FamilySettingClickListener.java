/*
 * Click listener for FamilySettingActivity: onClick goes through ThrottleClickUtils, and
 * onThrottleClick passes the clicked view to the activity's onMemberListClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilySettingClickListener implements ThrottleClickListener {
    public final FamilySettingActivity activity;

    public FamilySettingClickListener(FamilySettingActivity activity) {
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
        this.activity.onMemberListClick(view);
    }
}
