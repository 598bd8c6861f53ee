/*
 * Routes clicks to ExitDiscountRechargeDialog.dispatchCancelClick for the dialog given at
 * construction. Raw clicks go to ThrottleClickUtils.performThrottleClick, which uses the default
 * interval reported by getThrottleInterval.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitDiscountRechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitDiscountRechargeCancelClickListener implements ThrottleClickListener {
    public final ExitDiscountRechargeDialog dialog;

    public ExitDiscountRechargeCancelClickListener(ExitDiscountRechargeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // This is the only path from this listener to the dialog; onClick never calls dispatch
        // directly.
        ExitDiscountRechargeDialog.dispatchCancelClick(dialog, v);
    }
}
