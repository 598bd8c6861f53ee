/*
 * Exit dialog with no avatar and fixed texts: the leave label on confirm and the first-recharge
 * label on cancel. Each button hands its click to a ui.exit listener built with this dialog.
 */
package com.evdarex.sliao.ui.main;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.xiayueapp.love.R;

import ui.exit.ExitFirstRechargeDialogConfirmClickListener;
import ui.exit.ExitFirstRechargeDialogCancelClickListener;

/**
 * Offered on leaving to a user who has not recharged yet: confirm leaves, cancel shows the first recharge offer.
 */
public class ExitFirstRechargeDialog extends BaseExitDialog<ExitFirstRechargeDialog, ExitFirstRechargeDialog.FirstRechargeListener> {

    public interface FirstRechargeListener extends BaseExitDialog.Listener<ExitFirstRechargeDialog> {
    }

    public ExitFirstRechargeDialog(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // Leaving is confirm here, while in the discount dialog it is cancel, so a listener's
        // onConfirm is the exit path for this dialog.
        setupViews(null, R.string.exit_dialog_leave, new ExitFirstRechargeDialogConfirmClickListener(this),
                R.string.exit_first_recharge_cancel, new ExitFirstRechargeDialogCancelClickListener(this));
        titleText.setText(R.string.exit_first_recharge_title);
        contentText.setText(R.string.exit_first_recharge_content);
    }
}
