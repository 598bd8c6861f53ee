/*
 * Forwards clicks on the recharge dialog's custom link to RechargeDialog.dispatchCustomLinkClick,
 * passing the dialog captured at construction. ThrottleClickUtils gates each click.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.RechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class RechargeCustomLinkClickListener implements ThrottleClickListener {
    /**
     * Set once in the constructor. All forwarded clicks go to this dialog.
     */
    public final RechargeDialog dialog;

    public RechargeCustomLinkClickListener(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // The dialog and the tapped view are passed to the static link helper.
        RechargeDialog.dispatchCustomLinkClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Lets ThrottleClickUtils drop clicks that come too soon, using the default interval from
        // getThrottleInterval.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
