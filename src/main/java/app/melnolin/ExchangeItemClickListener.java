/*
 * Throttled click listener for a MelnoLinDialog. onClick passes the view and this listener to
 * ThrottleClickUtils.performThrottleClick, the throttled callback calls the dialog's static
 * forwardConfirmClick, and the interval is ThrottleClickUtils' default for this listener.
 */
package app.melnolin;

import android.view.View;

import com.evdarex.sliao.ui.room.games.eggs.exchangeGift.MelnoLinDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ExchangeItemClickListener implements ThrottleClickListener {
    public final MelnoLinDialog owner;

    public ExchangeItemClickListener(MelnoLinDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MelnoLinDialog.forwardConfirmClick(owner, view);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
}
