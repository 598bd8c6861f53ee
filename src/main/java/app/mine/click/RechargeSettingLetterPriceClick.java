/*
 * Routes a tap on RechargeSettingActivity's letter price row through
 * ThrottleClickUtils.performThrottleClick. The activity is reached only from onThrottleClick,
 * which passes the held activity and the tapped view to
 * RechargeSettingActivity.onLetterPriceClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.RechargeSettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RechargeSettingLetterPriceClick implements ThrottleClickListener {
    public final RechargeSettingActivity activity;

    public RechargeSettingLetterPriceClick(RechargeSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener sets no interval of its own; it takes the ThrottleClickUtils default for this
     * instance.
     */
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
        RechargeSettingActivity.onLetterPriceClick(this.activity, view);
    }
}
