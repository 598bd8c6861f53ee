/*
 * Shows a fixed invitation layout whose confirm row reports clicks to a ConfirmListener. The
 * listener receives the dialog itself so it can dismiss it, since the dialog never dismisses on
 * its own.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class WechatInvitedDialog extends BaseDialog {

    public LinearLayout confirmButton;
    public ConfirmListener listener;

    public WechatInvitedDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_invited;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        confirmButton = findViewById(R.id.ll_confirm);
        confirmButton.setOnClickListener(this::notifyConfirm);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read at click time, so setListener works before or after show. With no
     * listener set, the click does nothing.
     */
    private void notifyConfirm(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public interface ConfirmListener {
        void onConfirm(WechatInvitedDialog dialog);
    }

}
