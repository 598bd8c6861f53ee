/*
 * Forwards a click to FamilySettingActivity.onBadgeClick with the tapped view; onClick passes it
 * to ThrottleClickUtils.performThrottleClick, and onThrottleClick makes the activity call.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilySettingBadgeClick implements ThrottleClickListener {
    /**
     * Set once by the constructor; this listener never swaps it for another activity.
     */
    public final FamilySettingActivity activity;

    public FamilySettingBadgeClick(FamilySettingActivity activity) {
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
        activity.onBadgeClick(view);
    }
}
