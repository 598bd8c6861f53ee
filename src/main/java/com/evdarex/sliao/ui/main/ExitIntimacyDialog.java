package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import ui.exit.ExitIntimacyDialogClickListener;
import ui.exit.ExitIntimacyDialogAltClickListener;

/**
 * Offered on leaving when someone's intimacy with the user has grown: confirm shows it, cancel leaves.
 */
public class ExitIntimacyDialog extends BaseDialog {

    public interface IntimacyListener {
        void onConfirm(ExitIntimacyDialog dialog);

        void onCancel(ExitIntimacyDialog dialog);
    }

    public IntimacyListener listener;

    public ExitIntimacyDialog(Activity activity) {
        super(activity);
    }

    public void setListener(IntimacyListener listener) {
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
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.exit_intimacy_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.exit_intimacy_content);
        Button confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.exit_intimacy_confirm);
        confirmButton.setOnClickListener(new ExitIntimacyDialogClickListener(this));
        Button cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.exit_dialog_leave);
        cancelButton.setOnClickListener(new ExitIntimacyDialogAltClickListener(this));
    }

    public static void dispatchConfirmClick(ExitIntimacyDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        }
    }

    public static void dispatchCancelClick(ExitIntimacyDialog dialog, View view) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog);
        }
    }
}
