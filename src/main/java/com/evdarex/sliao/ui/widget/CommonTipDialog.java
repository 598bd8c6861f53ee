/*
 * Single-button notice dialog. The content text, confirm text and content gravity are kept in
 * fields and pushed to the views when setupWindow runs, and each setter also updates its view if
 * it already exists. The confirm click goes to the TipListener; without one, the click does
 * nothing here.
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

public class CommonTipDialog extends BaseDialog {
    public interface TipListener {
        void onConfirm(CommonTipDialog dialog);
    }

    public TipListener listener;
    public String contentString;
    public TextView contentView;
    public Button confirmButton;
    public String confirmString;
    /**
     * Gravity flags for the content text, starting as Gravity.CENTER.
     */
    public int contentGravity;

    public CommonTipDialog(Activity context) {
        super(context);
        confirmString = context.getString(R.string.app_common_confirm);
        contentGravity = Gravity.CENTER;
    }

    public static void bindConfirmClick(CommonTipDialog commonTipDialog, View view) {
        commonTipDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_common_tip;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        contentView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        // contentString stays null if setContentText was never called, and a TextView shows null
        // text as empty.
        contentView.setText(contentString);
        confirmButton.setText(confirmString);
        contentView.setGravity(contentGravity);
    }

    public void setConfirmText(String confirmString) {
        this.confirmString = confirmString;
        if (confirmButton != null) {
            confirmButton.setText(confirmString);
        }
    }

    public void setContentText(String contentString) {
        this.contentString = contentString;
        if (contentView != null) {
            contentView.setText(contentString);
        }
    }

    /**
     * Takes Gravity flags; for example, Gravity.START | Gravity.CENTER_VERTICAL left-aligns the
     * text.
     */
    public void setContentGravity(int gravity) {
        contentGravity = gravity;
        if (contentView != null) {
            contentView.setGravity(gravity);
        }
    }

    public void setListener(TipListener listener) {
        this.listener = listener;
    }
}
