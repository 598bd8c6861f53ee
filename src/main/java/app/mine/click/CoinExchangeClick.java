/*
 * Routes a tap for CoinExchangeActivity through ThrottleClickUtils.performThrottleClick, with this
 * listener passed in. The only call into the screen is in onThrottleClick, which passes the held
 * activity and the tapped view to CoinExchangeActivity.onDetailClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.CoinExchangeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CoinExchangeClick implements ThrottleClickListener {
    public final CoinExchangeActivity activity;

    public CoinExchangeClick(CoinExchangeActivity activity) {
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
        CoinExchangeActivity.onDetailClick(this.activity, view);
    }
}
