package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.RechargeSettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Has no state, so any instance behaves the same. Throttled taps go to the static
 * RechargeSettingActivity.copyWechatNumber with only the view.
 */
public final class RechargeSettingClickListener implements ThrottleClickListener {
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
        RechargeSettingActivity.copyWechatNumber(view);
    }
}
