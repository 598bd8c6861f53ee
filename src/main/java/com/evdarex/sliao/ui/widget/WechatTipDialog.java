/*
 * Shows a message with a single confirm button that notifies an optional listener. The message and
 * button label can be set before or after the dialog is shown: setters store the value and update
 * the view only once it exists, and setupWindow applies the stored values.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class WechatTipDialog extends BaseDialog {

    public TextView contentView;
    public Button confirmButton;
    public ConfirmListener listener;
    public String confirmText;
    /**
     * Defaults to centered and is read only in setupWindow, so changing it afterwards has no
     * visible effect.
     */
    public int gravity;
    /**
     * Stays null until setContent is called, in which case the message view shows no text.
     */
    public String content;

    public WechatTipDialog(Activity activity) {
        super(activity);
        // Default label, kept until setConfirmText replaces it.
        confirmText = activity.getString(R.string.app_common_confirm);
        gravity = Gravity.CENTER;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_tip;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
        contentView.setText(content);
        confirmButton.setText(confirmText);
        contentView.setGravity(gravity);
    }

    public static void forwardConfirmClick(WechatTipDialog wechatTipDialog, View view) {
        wechatTipDialog.onConfirmClick(view);
    }

    /**
     * Doesn't dismiss; closing is left to the listener.
     */
    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    /**
     * Before setupWindow the view is null, so only the field is stored and applied later.
     */
    public void setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public void setContent(String text) {
        content = text;
        if (contentView != null) {
            contentView.setText(text);
        }
    }


    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(WechatTipDialog dialog);
    }
}
