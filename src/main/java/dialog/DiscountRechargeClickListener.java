/*
 * Sends clicks on a discount recharge dialog view to that dialog's static dispatchCloseClick
 * helper. Each click first goes through ThrottleClickUtils using its default interval.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class DiscountRechargeClickListener implements ThrottleClickListener {
    public final DiscountRechargeDialog dialog;

    public DiscountRechargeClickListener(DiscountRechargeDialog discountRechargeDialog) {
        this.dialog = discountRechargeDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // The dialog given at construction goes in as the first argument, and the view is passed
        // along unchanged.
        DiscountRechargeDialog.dispatchCloseClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Hands the click and this listener to ThrottleClickUtils, so too-frequent clicks never
        // reach the close handler.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
