/*
 * Binds a RechargeSettingActivity to the shared throttle for greet-setting taps. onClick forwards
 * each tap to ThrottleClickUtils, and onThrottleClick alone reaches the activity.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.RechargeSettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for RechargeSettingActivity. Each accepted click goes to
 * onGreetSettingClick with the held activity and the view.
 */
public final class RechargeSettingGreetSettingClickListener implements ThrottleClickListener {

    /**
     * Final and set once in the constructor, so the listener stays tied to one activity for its
     * whole lifetime.
     */
    public final RechargeSettingActivity activity;

    public RechargeSettingGreetSettingClickListener(RechargeSettingActivity activity) {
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
        RechargeSettingActivity.onGreetSettingClick(activity, view);
    }
}
