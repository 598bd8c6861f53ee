/*
 * Click listener for HomeFamilyActivity: onClick goes through ThrottleClickUtils, and
 * onThrottleClick calls the static dispatchOpenFamilyIntro with the stored activity and the
 * clicked view.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class HomeFamilyClickListener implements ThrottleClickListener {
    public final HomeFamilyActivity activity;

    public HomeFamilyClickListener(HomeFamilyActivity activity) {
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
        // The target is static, so the activity is passed as an argument instead of being the
        // receiver.
        HomeFamilyActivity.dispatchOpenFamilyIntro(this.activity, view);
    }
}
