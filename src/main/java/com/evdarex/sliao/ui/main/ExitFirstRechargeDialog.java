package com.evdarex.sliao.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import ui.exit.ExitFirstRechargeDialogAltClickListener;
import ui.exit.ExitFirstRechargeDialogClickListener;

/**
 * Offered on leaving to a user who has not recharged yet: confirm leaves, cancel shows the first recharge offer.
 */
public class ExitFirstRechargeDialog extends BaseDialog {

    public interface FirstRechargeListener {
        void onConfirm(ExitFirstRechargeDialog dialog);

        void onCancel(ExitFirstRechargeDialog dialog);
    }

    public FirstRechargeListener listener;

    public ExitFirstRechargeDialog(ComponentActivity activity) {
        super(activity);
    }

    public void setListener(FirstRechargeListener listener) {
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
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.exit_first_recharge_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.exit_first_recharge_content);
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.exit_dialog_leave);
        confirmButton.setOnClickListener(new ExitFirstRechargeDialogAltClickListener(this));
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.exit_first_recharge_cancel);
        cancelButton.setOnClickListener(new ExitFirstRechargeDialogClickListener(this));
    }

    public static void dispatchConfirmClick(ExitFirstRechargeDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static void dispatchCancelClick(ExitFirstRechargeDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }
}
