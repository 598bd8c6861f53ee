package com.evdarex.sliao.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import ui.exit.ExitDiscountRechargeClickListener;
import ui.exit.ExitDiscountRechargeAltClickListener;

/**
 * Offered on leaving when the user's limited-time recharge discount is still open: confirm recharges, cancel leaves.
 */
public class ExitDiscountRechargeDialog extends BaseDialog {

    public interface DiscountRechargeListener {
        void onConfirm(ExitDiscountRechargeDialog dialog);

        void onCancel(ExitDiscountRechargeDialog dialog);
    }

    public DiscountRechargeListener listener;

    public ExitDiscountRechargeDialog(ComponentActivity activity) {
        super(activity);
    }

    public void setListener(DiscountRechargeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_exit;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        findViewById(R.id.iv_avatar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.exit_discount_recharge_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.exit_discount_recharge_content);
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.exit_discount_recharge_confirm);
        confirmButton.setOnClickListener(new ExitDiscountRechargeClickListener(this));
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.exit_dialog_leave);
        cancelButton.setOnClickListener(new ExitDiscountRechargeAltClickListener(this));
    }

    public static void dispatchConfirmClick(ExitDiscountRechargeDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static void dispatchCancelClick(ExitDiscountRechargeDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }
}
