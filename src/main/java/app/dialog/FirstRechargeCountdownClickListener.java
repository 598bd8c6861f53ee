/*
 * Carries out the tap on a first-recharge countdown view. onClick goes through
 * ThrottleClickUtils.performThrottleClick, and the interval is ThrottleClickUtils' default. No
 * state is held; onThrottleClick passes only the view to the static
 * FirstRechargeDiscountCountdownView.onCountdownClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.FirstRechargeDiscountCountdownView;

public final class FirstRechargeCountdownClickListener implements ThrottleClickListener {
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
        FirstRechargeDiscountCountdownView.onCountdownClick(v);
    }
}
