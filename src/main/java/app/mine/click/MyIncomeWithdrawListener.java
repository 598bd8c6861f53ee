/*
 * Click listener for a MyIncomeActivity. It sends each click through ThrottleClickUtils, then
 * passes the stored activity and the view to the static MyIncomeActivity.onWithdrawButtonClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyIncomeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyIncomeWithdrawListener implements ThrottleClickListener {

    public final MyIncomeActivity activity;

    public MyIncomeWithdrawListener(MyIncomeActivity activity) {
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

    /**
     * Reached via performThrottleClick, not from onClick directly. The activity is passed in
     * because the handler is static.
     */
    @Override
    public final void onThrottleClick(View view) {
        MyIncomeActivity.onWithdrawButtonClick(activity, view);
    }
}
