/*
 * A ThrottleClickListener that keeps one CoinExchangeActivity and passes it, with the clicked
 * view, to the static CoinExchangeActivity.onRulesClick on each onThrottleClick call.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.CoinExchangeActivity;

public final class CoinExchangeClickListener implements ThrottleClickListener {

    public final CoinExchangeActivity activity;

    public CoinExchangeClickListener(CoinExchangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View view) {
        CoinExchangeActivity.onRulesClick(activity, view);
    }
}
