package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import ui.exit.ExitTaskDialogAltClickListener;
import ui.exit.ExitTaskDialogClickListener;

/**
 * Offered on leaving when task rewards are still waiting to be withdrawn: confirm leaves, cancel
 * opens the tasks.
 */
public class ExitTaskDialog extends BaseDialog {

    public interface TaskListener {
        void onConfirm(ExitTaskDialog dialog);

        void onCancel(ExitTaskDialog dialog);
    }

    public TaskListener listener;
    /**
     * The amount still waiting, shown in the text.
     */
    public final double withdrawnAmount;

    public ExitTaskDialog(Activity activity, double withdrawnAmount) {
        super(activity);
        this.withdrawnAmount = withdrawnAmount;
    }

    public void setListener(TaskListener listener) {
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
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.exit_task_title);
        ((TextView) findViewById(R.id.tv_content)).setText(getContext().getString(R.string.exit_task_content, withdrawnAmount));
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.exit_dialog_leave);
        confirmButton.setOnClickListener(new ExitTaskDialogAltClickListener(this));
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.exit_task_cancel);
        cancelButton.setOnClickListener(new ExitTaskDialogClickListener(this));
    }

    public static void dispatchConfirmClick(ExitTaskDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static void dispatchCancelClick(ExitTaskDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }
}
