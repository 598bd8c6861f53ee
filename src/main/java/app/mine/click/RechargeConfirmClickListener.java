/*
 * Click listener for a RechargeActivity. Each tap that gets through goes, with the held activity
 * and view, to the static RechargeActivity.handleConfirmClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.RechargeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RechargeConfirmClickListener implements ThrottleClickListener {
    public final RechargeActivity activity;

    public RechargeConfirmClickListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Does not call the activity; ThrottleClickUtils.performThrottleClick decides whether
        // onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        RechargeActivity.handleConfirmClick(activity, view);
    }
}
