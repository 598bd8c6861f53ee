/*
 * Click listener holding a DateFilterListener target. Clicks are routed through
 * ThrottleClickUtils, then the target and view reach the static
 * DateFilterListener.onClearStartClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.DateFilterListener;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CoinDetailListener implements ThrottleClickListener {

    public final DateFilterListener target;

    public CoinDetailListener(DateFilterListener target) {
        this.target = target;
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
     * The target is the DateFilterListener given at construction. It is passed as the first
     * argument because onClearStartClick is static.
     */
    @Override
    public final void onThrottleClick(View view) {
        DateFilterListener.onClearStartClick(target, view);
    }
}
