/*
 * Click listener for FamilySettingActivity whose onThrottleClick calls onDismissClick with the
 * view; onClick only passes this listener and the view to ThrottleClickUtils.performThrottleClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilySettingDismissClick implements ThrottleClickListener {
    public final FamilySettingActivity activity;

    public FamilySettingDismissClick(FamilySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses the default from ThrottleClickUtils; return a different value here to give dismiss
        // its own interval.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onDismissClick(view);
    }
}
