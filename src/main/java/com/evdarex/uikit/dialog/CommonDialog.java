/*
 * Alert-style dialog with a title, message, optional icon and one or two buttons, configured
 * through chained setters before show. The setters only store fields; refreshViews copies them
 * into the views found in setupWindow, and show calls it again so values set after creation
 * appear. Button clicks go to the Listener without dismissing, and the dialog cannot be cancelled,
 * so the listener decides when it closes.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uikit.LayoutResIds;
import uikit.StringResIds;
import app.config.StyleResIds;
import uikit.ViewResIds;

public class CommonDialog extends BaseDialog {
    public TextView titleView;
    public TextView messageView;
    public Button negativeButton;
    public Button positiveButton;
    public View dividerView;
    public ImageView iconView;
    public String title;
    public String message;
    public String negativeText;
    public String positiveText;
    /**
     * The value -1 means no icon, and refreshViews then hides iconView.
     */
    public int iconResId = -1;
    public Listener listener;
    /**
     * The default true hides the negative button and its divider.
     */
    public boolean singleButton = true;

    public interface Listener {
        void onPositive(@NonNull CommonDialog dialog);

        void onNegative(@NonNull CommonDialog dialog);
    }

    public CommonDialog(@NonNull Activity context) {
        super(context, StyleResIds.commonDialog);
    }

    private void onPositiveClick(View v) {
        // With no listener the click does nothing, and the dialog stays open.
        if (listener != null) {
            listener.onPositive(this);
        }
    }

    private void onNegativeClick(View v) {
        if (listener != null) {
            listener.onNegative(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return LayoutResIds.dialogCommon;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        negativeButton = findViewById(ViewResIds.negativeButton);
        positiveButton = findViewById(ViewResIds.positiveButton);
        titleView = findViewById(ViewResIds.title);
        messageView = findViewById(ViewResIds.message);
        iconView = findViewById(ViewResIds.icon);
        dividerView = findViewById(ViewResIds.divider);
        positiveButton.setOnClickListener(this::onPositiveClick);
        negativeButton.setOnClickListener(this::onNegativeClick);
        refreshViews();
        // Neither the back key nor an outside touch closes the dialog.
        setCancelable(false);
    }

    @Override
    public void show() {
        // On the first call, super.show creates the dialog, so the views exist before refreshViews
        // runs.
        super.show();
        refreshViews();
    }

    /**
     * Needs the views from setupWindow, so it works only after the dialog has been created.
     */
    public final void refreshViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // An empty message leaves the layout's own text in place rather than hiding the view.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // Null or empty button texts fall back to the dialogPositive and dialogNegative string
        // resources.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText(getContext().getString(StringResIds.dialogPositive));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText(getContext().getString(StringResIds.dialogNegative));
        }
        if (iconResId != -1) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (singleButton) {
            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overloads Dialog.setTitle; a String argument picks this version, which only stores the text
     * for titleView.
     */
    public CommonDialog setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(@Nullable String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveText(@Nullable String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setNegativeText(@Nullable String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialog setListener(@Nullable Listener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

}
