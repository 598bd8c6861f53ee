/*
 * Click listener for a MyVipActivity. Each tap that gets through is sent, with the activity and
 * view, to the static MyVipActivity.onConfirmClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyVipActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyVipRechargeClickListener implements ThrottleClickListener {
    public final MyVipActivity activity;

    public MyVipRechargeClickListener(MyVipActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Each tap goes to ThrottleClickUtils.performThrottleClick instead of the activity, which
        // is reached only via onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyVipActivity.onConfirmClick(activity, view);
    }
}
