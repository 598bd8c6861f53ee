/*
 * Shows a non-cancelable privacy dialog whose body text turns the user agreement and privacy
 * policy titles into tappable links, and forwards its two buttons to a PolicyActionListener.
 * setupWindow finds the views, builds the spannable text and attaches the button click listener
 * objects, which reach the private handlers through the static dispatch methods. The handlers call
 * the listener only when one is set. Link URLs are read from the cached server config at tap time,
 * not when the dialog is built.
 */
package com.evdarex.sliao.ui.widget;

import com.blankj.utilcode.util.ActivityUtils;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.DensityUtils;

import app.dialog.PrivacyPolicyCancelClickListener;
import app.dialog.PrivacyPolicyConfirmClickListener;

import app.user2.ConfigManager;

import app.navigation.AppNavigator;

/**
 * 隐私政策对话框
 */
public class PrivacyPolicyDialog extends BaseDialog {
    public Button cancelButton;
    public Button confirmButton;
    public TextView contentText;

    /**
     * Optional; when it is null, taps on both buttons are ignored.
     */
    public PolicyActionListener listener;

    public PrivacyPolicyDialog(Activity context) {
        super(context);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_privacy_policy;
    }

    @Override
    public int getWindowWidth() {
        // Fixed width in dp, converted to pixels for the current screen density.
        return DensityUtils.dpToPx(310.67f);
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        contentText = findViewById(R.id.tv_content);

        String content = getContext().getString(R.string.app_mine_privacy_policy_dialog_content);
        SpannableString spannableString = new SpannableString(content);
        int serviceIndex;
        String serviceText = getContext().getString(R.string.app_about_us_user_agreement);
        // indexOf finds only the first occurrence; if the title is absent from the body text, no
        // link is added and that part stays plain.
        if ((serviceIndex = content.indexOf(serviceText)) != -1) {
            // The span starts one character before the matched title and ends one after it, e.g. a
            // match at index 5 of length 4 covers indices 4 through 9, with end 10 exclusive.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppNavigator navigator = AppNavigator.getInstance();
                    navigator.toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getUserAgreement(), getContext().getString(R.string.app_about_us_user_agreement));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The fixed color replaces the default link color, and the underline is turned
                    // off so the link shows only as colored text.
                    ds.setColor(Color.parseColor("#7D6EF3"));
                    ds.setUnderlineText(false);
                }
            }, serviceIndex - 1, serviceIndex + serviceText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int policyIndex;
        String policyText = getContext().getString(R.string.app_about_us_privacy_policy);
        // Same lookup for the privacy policy title, with the same one-character margin on each
        // side of the span.
        if ((policyIndex = content.indexOf(policyText)) != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppNavigator navigator = AppNavigator.getInstance();
                    navigator.toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getPrivacyPolicy(), getContext().getString(R.string.app_about_us_privacy_policy));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#7D6EF3"));
                    ds.setUnderlineText(false);
                }
            }, policyIndex - 1, policyIndex + policyText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());


        cancelButton.setOnClickListener(new PrivacyPolicyCancelClickListener(this));
        confirmButton.setOnClickListener(new PrivacyPolicyConfirmClickListener(this));
        // Back presses and outside touches do not close the dialog, so the user must pick one of
        // the two buttons.
        setCancelable(false);

    }

    public interface PolicyActionListener {
        void onCancel(PrivacyPolicyDialog dialog);

        void onConfirm(PrivacyPolicyDialog dialog);
    }

    public void setListener(PolicyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Static entry point that forwards a confirm tap to the private handler.
     */
    public static void dispatchConfirmClick(PrivacyPolicyDialog privacyPolicyDialog, View view) {
        privacyPolicyDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View v) {
        if (listener != null)
            listener.onConfirm(this);
    }

    public static void dispatchCancelClick(PrivacyPolicyDialog privacyPolicyDialog, View view) {
        privacyPolicyDialog.onCancelClick(view);
    }

    private void onCancelClick(View v) {
        if (listener != null)
            listener.onCancel(this);
    }
}
