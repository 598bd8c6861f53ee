/*
 * Exit dialog with no avatar and fixed title and text: a recharge button as confirm and a leave
 * button as cancel. Each button's click goes to a ui.exit listener built with this dialog.
 */
package com.evdarex.sliao.ui.main;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.xiayueapp.love.R;

import ui.exit.ExitDiscountRechargeConfirmClickListener;
import ui.exit.ExitDiscountRechargeCancelClickListener;

/**
 * Offered on leaving when the user's limited-time recharge discount is still open: confirm recharges, cancel leaves.
 */
public class ExitDiscountRechargeDialog extends BaseExitDialog<ExitDiscountRechargeDialog, ExitDiscountRechargeDialog.DiscountRechargeListener> {

    public interface DiscountRechargeListener extends BaseExitDialog.Listener<ExitDiscountRechargeDialog> {
    }

    public ExitDiscountRechargeDialog(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // Passing null as the avatar click makes setupViews hide the avatar.
        setupViews(null, R.string.exit_discount_recharge_confirm, new ExitDiscountRechargeConfirmClickListener(this),
                R.string.exit_dialog_leave, new ExitDiscountRechargeCancelClickListener(this));
        // The title comes straight from a string resource, not through showUser, because this
        // dialog shows no user.
        titleText.setText(R.string.exit_discount_recharge_title);
        contentText.setText(R.string.exit_discount_recharge_content);
    }
}
