/*
 * Shows a non-cancelable upgrade prompt built from an AndroidBean. setupWindow finds the views,
 * fills in the version name and release notes, and routes the two clicks to the UpgradeListener.
 * When the bean marks the update as required, the cancel view is hidden, so confirm is the only
 * way forward. The setters for the confirm button and cancel visibility work on views found in
 * setupWindow, so they can only be used after the window is set up.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

public class AppUpgradeDialog extends BaseDialog {
    /**
     * Callbacks for the two buttons; the click handlers here never dismiss the dialog, so each
     * implementation decides whether to close it.
     */
    public interface UpgradeListener {
        void onCancel(AppUpgradeDialog dialog);

        void onConfirm(AppUpgradeDialog dialog);
    }

    public UpgradeListener listener;
    public final AndroidBean upgradeInfo;
    public TextView contentText;
    public TextView versionText;
    public TextView cancelView;
    public Button confirmButton;

    public AppUpgradeDialog(Activity context, AndroidBean upgradeInfo) {
        super(context);
        this.upgradeInfo = upgradeInfo;
        // Back presses and outside taps cannot cancel it, so the dialog ends only through the
        // listener's handling.
        setCancelable(false);
    }

    /**
     * Static entry that forwards a click on the given view to the dialog's private confirm
     * handler.
     */
    public static void bindConfirmClick(AppUpgradeDialog appUpgradeDialog, View view) {
        appUpgradeDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        // With no listener set, the click does nothing.
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public static void bindCancelClick(AppUpgradeDialog appUpgradeDialog, View view) {
        appUpgradeDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_app_upgrade;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentText = findViewById(R.id.tv_update_context);
        versionText = findViewById(R.id.tv_version_code);
        cancelView = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        // A version name of 2.3.1 is shown as V2.3.1.
        versionText.setText(StringFormatter.format("V%s", upgradeInfo.getVersionName()));
        contentText.setText(upgradeInfo.getContent());

        cancelView.setOnClickListener(view -> onCancelClick(view));
        // A required update (getMust true) removes the cancel view from the layout, not just its
        // text.
        cancelView.setVisibility(upgradeInfo.getMust() ? View.GONE : View.VISIBLE);

        confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * confirmButton is assigned in setupWindow, so this needs the window to be set up first.
     */
    public void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
