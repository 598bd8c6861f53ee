/*
 * General two-button dialog whose title, content and button labels can be set before or after it
 * is shown. Each setter stores the value in a field and also updates the view once setupWindow has
 * found it, and setupWindow copies all fields across, so values set early are kept. Clicks go to
 * the WhiteListener when one is set and otherwise dismiss the dialog. hideButtons and showButtons
 * toggle the cancel button and bottom line together, and confirm stays visible.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class CommonWhiteDialog extends BaseDialog {
    public interface WhiteListener {
        void onCancel(CommonWhiteDialog dialog);

        void onConfirm(CommonWhiteDialog dialog);
    }

    public WhiteListener listener;
    public String titleString;
    public TextView titleText;
    public CharSequence content;
    public TextView contentText;
    public String cancelString;
    public Button cancelButton;
    public String confirmString;
    public Button confirmButton;
    /**
     * Applied in setupWindow and by the show and hide methods; true leaves only confirm.
     */
    public boolean hideButtons;
    public View bottomLine;

    /**
     * Defaults come from the common string resources.
     */
    public CommonWhiteDialog(Activity context) {
        super(context);
        titleString = context.getString(R.string.app_common_dialog_title);
        cancelString = context.getString(R.string.app_common_cancel);
        confirmString = context.getString(R.string.app_common_confirm);
    }

    public static void bindConfirmClick(CommonWhiteDialog commonWhiteDialog, View view) {
        commonWhiteDialog.onConfirmClick(view);
    }

    /**
     * With a listener set, closing is left to it; this branch does not dismiss.
     */
    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        } else {
            // A dialog that only tells something closes on either button.
            dismiss();
        }
    }

    public static void bindCancelClick(CommonWhiteDialog commonWhiteDialog, View view) {
        commonWhiteDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        } else {
            // A dialog that only tells something closes on either button.
            dismiss();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_common_white;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        bottomLine = findViewById(R.id.vw_bottom_line);

        cancelButton.setOnClickListener(view -> onCancelClick(view));
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        titleText.setText(titleString);
        contentText.setText(content);
        // Lets clickable spans in the content, such as links, respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton.setText(cancelString);
        confirmButton.setText(confirmString);
        if (hideButtons) {
            cancelButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before setupWindow, cancelButton is null, so only the flag is stored. bottomLine is found in
     * the same step, so one null check covers both views.
     */
    public void hideButtons() {
        hideButtons = true;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    public void showButtons() {
        hideButtons = false;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called early, the value is stored for setupWindow; once the button exists, it is applied
     * directly.
     */
    public void setCancelText(String cancelString) {
        this.cancelString = cancelString;
        if (cancelButton != null) {
            cancelButton.setText(cancelString);
        }
    }

    public void setConfirmText(String confirmString) {
        this.confirmString = confirmString;
        if (confirmButton != null) {
            confirmButton.setText(confirmString);
        }
    }

    public void setContentText(CharSequence content) {
        this.content = content;
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setListener(WhiteListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the default title from resources, stored first and then applied if the view exists.
     */
    public void setTitleText(String titleString) {
        this.titleString = titleString;
        if (titleText != null) {
            titleText.setText(titleString);
        }
    }
}
