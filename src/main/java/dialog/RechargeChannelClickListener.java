/*
 * Handles the cancel action of the recharge channel dialog. Each click is forwarded to the static
 * dispatchCancelClick, but only after ThrottleClickUtils has checked it against the default
 * interval.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.RechargeChannelDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class RechargeChannelClickListener implements ThrottleClickListener {
    /**
     * The dialog given at construction. It receives every click that passes the throttle.
     */
    public final RechargeChannelDialog dialog;

    public RechargeChannelClickListener(RechargeChannelDialog rechargeChannelDialog) {
        this.dialog = rechargeChannelDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // Passes the stored dialog and the clicked view to the static cancel helper.
        RechargeChannelDialog.dispatchCancelClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Hands off to ThrottleClickUtils.performThrottleClick, which reads getThrottleInterval to
        // decide whether onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
