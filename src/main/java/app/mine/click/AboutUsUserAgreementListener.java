/*
 * Click listener for an AboutUsActivity: clicks pass through ThrottleClickUtils, and the stored
 * activity plus the clicked view are then forwarded to the static
 * AboutUsActivity.handleUserAgreementClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.AboutUsActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class AboutUsUserAgreementListener implements ThrottleClickListener {

    public final AboutUsActivity activity;

    public AboutUsUserAgreementListener(AboutUsActivity activity) {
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
        AboutUsActivity.handleUserAgreementClick(activity, view);
    }
}
