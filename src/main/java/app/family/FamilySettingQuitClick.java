/*
 * Sends clicks to FamilySettingActivity.onQuitClick; onClick delegates to
 * ThrottleClickUtils.performThrottleClick with this object, and onThrottleClick calls the activity
 * with the clicked view.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilySettingQuitClick implements ThrottleClickListener {
    public final FamilySettingActivity activity;

    public FamilySettingQuitClick(FamilySettingActivity activity) {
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
        // The target is onQuitClick, a separate method from onDismissClick on the same activity.
        activity.onQuitClick(view);
    }
}
