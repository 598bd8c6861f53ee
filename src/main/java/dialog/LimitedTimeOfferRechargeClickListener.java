/*
 * Connects the recharge button of the limited-time offer dialog to its static
 * dispatchRechargeClick, passing the dialog given at construction. ThrottleClickUtils checks each
 * click first.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class LimitedTimeOfferRechargeClickListener implements ThrottleClickListener {
    /**
     * Set once. Every accepted click goes to this same dialog.
     */
    public final LimitedTimeOfferRechargeDialog dialog;

    public LimitedTimeOfferRechargeClickListener(LimitedTimeOfferRechargeDialog limitedTimeOfferRechargeDialog) {
        this.dialog = limitedTimeOfferRechargeDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // The dialog and the view are passed as the static helper's two arguments.
        LimitedTimeOfferRechargeDialog.dispatchRechargeClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Any click reaches the dialog only if performThrottleClick accepts it and calls back
        // onThrottleClick, using the default interval from getThrottleInterval.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
