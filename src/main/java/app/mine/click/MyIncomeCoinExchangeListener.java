/*
 * Click listener for a MyIncomeActivity. It routes clicks through ThrottleClickUtils, and the held
 * activity and clicked view then reach the static MyIncomeActivity.onCoinExchangeClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyIncomeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyIncomeCoinExchangeListener implements ThrottleClickListener {

    public final MyIncomeActivity activity;

    public MyIncomeCoinExchangeListener(MyIncomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * onClick only delegates: this listener and the view go to performThrottleClick, and
     * onCoinExchangeClick is called from onThrottleClick.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyIncomeActivity.onCoinExchangeClick(activity, view);
    }
}
