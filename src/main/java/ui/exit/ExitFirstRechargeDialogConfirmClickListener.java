/*
 * Forwards clicks to ExitFirstRechargeDialog.dispatchConfirmClick for the stored dialog. onClick
 * passes each click to ThrottleClickUtils.performThrottleClick, and getThrottleInterval returns
 * that helper's default.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitFirstRechargeDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitFirstRechargeDialogConfirmClickListener implements ThrottleClickListener {
    public final ExitFirstRechargeDialog dialog;

    public ExitFirstRechargeDialogConfirmClickListener(ExitFirstRechargeDialog dialog) {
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
        // The confirm dispatch happens here and nowhere else in this listener.
        ExitFirstRechargeDialog.dispatchConfirmClick(dialog, v);
    }
}
