/*
 * Click listener for a RechargeActivity. Each tap that gets through goes, with the activity and
 * view, to the static RechargeActivity.handleServiceClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.RechargeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RechargeServiceClickListener implements ThrottleClickListener {
    public final RechargeActivity activity;

    public RechargeServiceClickListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // ThrottleClickUtils.performThrottleClick gets each tap and this listener, and controls
        // whether onThrottleClick is reached.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        RechargeActivity.handleServiceClick(activity, view);
    }
}
