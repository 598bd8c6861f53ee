/*
 * Handles the confirm button of the dialog that confirms cancelling a limited-time recharge offer.
 * It forwards throttled clicks to the static dispatchConfirmClick together with the dialog
 * captured at construction.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.ConfirmCancelLimitedTimeOfferRechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ConfirmCancelLimitedTimeOfferConfirmClickListener implements ThrottleClickListener {
    /**
     * The dialog whose confirm handler receives each accepted click. It is final, so it cannot be
     * swapped after construction.
     */
    public final ConfirmCancelLimitedTimeOfferRechargeDialog dialog;

    public ConfirmCancelLimitedTimeOfferConfirmClickListener(ConfirmCancelLimitedTimeOfferRechargeDialog confirmCancelLimitedTimeOfferRechargeDialog) {
        this.dialog = confirmCancelLimitedTimeOfferRechargeDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // Passes the stored dialog and the pressed view to the static confirm helper.
        ConfirmCancelLimitedTimeOfferRechargeDialog.dispatchConfirmClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Does not act directly. ThrottleClickUtils decides whether the click counts, using the
        // interval returned by getThrottleInterval.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
