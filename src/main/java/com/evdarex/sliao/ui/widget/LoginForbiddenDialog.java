/*
 * Shows a message about a blocked login, with a main text, an optional reason line and cancel and
 * confirm buttons that report to a listener. Text can be set before or after the dialog builds its
 * views: the setters store the value and also update the view once setupWindow has bound it.
 * Neither button closes the dialog itself; the listener receives the dialog and decides.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class LoginForbiddenDialog extends BaseDialog {
    public String content;
    public TextView contentView;
    public String reason;
    public TextView reasonView;
    public Button cancelButton;
    public Button confirmButton;
    /**
     * While this is null, both buttons do nothing.
     */
    public OnForbiddenDialogListener listener;

    public LoginForbiddenDialog(Activity activity) {
        super(activity);
    }

    /**
     * Static entry point that forwards to the private confirm handler for the given dialog.
     */
    public static void handleConfirmClick(LoginForbiddenDialog loginForbiddenDialog, View v) {
        loginForbiddenDialog.onConfirmClick(v);
    }

    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    /**
     * Static entry point that forwards to the private cancel handler for the given dialog.
     */
    public static void handleCancelClick(LoginForbiddenDialog loginForbiddenDialog, View v) {
        loginForbiddenDialog.onCancelClick(v);
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_login_forbidden;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentView = findViewById(R.id.tv_content);
        reasonView = findViewById(R.id.tv_reason);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        // Applies any text stored by the setters before the views existed.
        contentView.setText(content);
        reasonView.setText(reason);
        // A null or empty reason hides the line completely, with GONE, so it takes no space.
        reasonView.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Repeats the visibility rule from setupWindow, so the reason line can be cleared or shown
     * after the dialog is up.
     */
    public void setReason(String reason) {
        this.reason = reason;
        if (reasonView != null) {
            reasonView.setText(reason);
            reasonView.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        }
    }

    public void setListener(OnForbiddenDialogListener listener) {
        this.listener = listener;
    }

    public interface OnForbiddenDialogListener {
        void onConfirm(LoginForbiddenDialog dlg);
        void onCancel(LoginForbiddenDialog dlg);
    }
}
