/*
 * Throttled click listener for a KnapsackMelnoLinActivity. onClick passes the view and this
 * listener to ThrottleClickUtils.performThrottleClick, and the throttled callback calls the
 * activity's static dispatchExchangeClick with the clicked view, using ThrottleClickUtils' default
 * interval for this listener.
 */
package app.melnolin;

import android.view.View;

import com.evdarex.sliao.ui.room.games.eggs.exchangeGift.KnapsackMelnoLinActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class KnapsackExchangeClickListener implements ThrottleClickListener {
    public final KnapsackMelnoLinActivity activity;

    public KnapsackExchangeClickListener(KnapsackMelnoLinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        KnapsackMelnoLinActivity.dispatchExchangeClick(activity, view);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
}
