/*
 * Tips dialog with a message, an optional reason line, a service link and two buttons, each tap
 * forwarded to a TipsActionListener. content and reason are held in fields and copied into the
 * views when setupWindow runs, so values set before showing appear once the window is built.
 * Clicks reach the private handlers through the static dispatch methods and are dropped when no
 * listener is set.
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

import app.dialog.TipsConfirmClickListener;
import app.dialog.TipsCancelClickListener;
import app.dialog.TipsServiceClickListener;

/**
 * USB安全提示dialog
 */
public class UsbSeecureTipsDialog extends BaseDialog {
    public TextView contentText;
    public TextView reasonText;
    public TextView serviceText;
    public Button cancelButton;
    public Button confirmButton;
    public String content;
    /**
     * Set only through this public field; it must be set before setupWindow runs, since nothing
     * copies it into the view later.
     */
    public String reason;
    public TipsActionListener listener;

    public UsbSeecureTipsDialog(Activity context) {
        super(context);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_usb_seecure_tip;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentText = findViewById(R.id.tv_content);
        reasonText = findViewById(R.id.tv_reason);
        serviceText = findViewById(R.id.tv_kf);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        contentText.setText(content);
        reasonText.setText(reason);
        // A null or empty reason hides the line, so no blank row remains.
        reasonText.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(new TipsConfirmClickListener(this));
        serviceText.setOnClickListener(new TipsCancelClickListener(this));
        confirmButton.setOnClickListener(new TipsServiceClickListener(this));
    }

    public interface TipsActionListener {
        void onCancel(UsbSeecureTipsDialog dialog);

        void onService(UsbSeecureTipsDialog dialog);

        void onConfirm(UsbSeecureTipsDialog dialog);
    }

    public void setContent(String content) {
        this.content = content;
        // Before setupWindow the views are still null, so only the field is stored and applied
        // later; after that, the view is updated at once.
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setListener(TipsActionListener listener) {
        this.listener = listener;
    }

    public static void dispatchConfirmClick(UsbSeecureTipsDialog usbSeecureTipsDialog, View view) {
        usbSeecureTipsDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View v) {
        if (listener != null)
            listener.onConfirm(this);
    }

    /**
     * Static entry points that forward a tap to the matching private handler.
     */
    public static void dispatchCancelClick(UsbSeecureTipsDialog usbSeecureTipsDialog, View view) {
        usbSeecureTipsDialog.onCancelClick(view);
    }

    public static void dispatchServiceClick(UsbSeecureTipsDialog usbSeecureTipsDialog, View view) {
        usbSeecureTipsDialog.onServiceClick(view);
    }

    private void onCancelClick(View v) {
        if (listener != null)
            listener.onCancel(this);
    }

    private void onServiceClick(View v) {
        if (listener != null)
            listener.onService(this);
    }
}
