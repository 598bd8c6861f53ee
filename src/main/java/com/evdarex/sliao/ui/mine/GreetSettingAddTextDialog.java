/*
 * A bottom dialog where the user types a greeting of at most 50 characters and adds it through
 * AutoGreetManager. A text watcher trims longer input and keeps a length counter current. show and
 * dismiss raise and restore the soft keyboard, and the window is lifted by the observed keyboard
 * height. Submitting empty text only shows a short message. Otherwise the keyboard is hidden and
 * the text is sent; on success the dialog closes and passes the returned text bean to the
 * listener.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.Logger;
import app.api.StartStopCallback;

import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.user2.AutoGreetManager;

import schedulers.SchedulerProvider;

import keyboard.KeyboardUtils;

import com.uber.autodispose.android.ViewScopeProvider;

/**
 * 招呼语设置的添加文字弹窗
 */
public class GreetSettingAddTextDialog extends BaseDialog {

    /**
     * Character limit enforced by the watcher and shown in the counter.
     */
    public final int maxLength = 50;

    public EditText textInput;
    public TextView countText;
    public GreetSettingAddTextDialog.TextSelectListener listener;

    public GreetSettingAddTextDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_greet_setting_add_text;
    }

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        textInput = findViewById(R.id.et_content);
        countText = findViewById(R.id.tv_count);
        Button addBtn = findViewById(R.id.btn_add);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming inside afterTextChanged runs the watcher again, and that second pass
                // finds exactly maxLength and only updates the counter. Example: pasting up to 53
                // characters deletes positions 50 to 53 and shows 50/50.
                if (s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                }
                countText.setText(s.length() + "/" + maxLength);
            }
        });
        // Sets the counter for any initial text before the first edit.
        countText.setText(textInput.getText().length() + "/" + maxLength);

        addBtn.setOnClickListener(v -> submitText(addBtn, v));
    }

    @Override
    public void show() {
        super.show();
        KeyboardUtils.showKeyboard(textInput);
        // Each reported keyboard height lifts the bottom-anchored window by that amount.
        KeyboardUtils.observeKeyboardHeight(activity, height -> setWindowOffset(height));
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden and the activity window's input restored before the dialog
        // closes.
        KeyboardUtils.hideKeyboard(textInput);
        KeyboardUtils.restoreWindowInput(activity.getWindow());
        super.dismiss();
    }

    public static void invokeOnSubmitClick(GreetSettingAddTextDialog dialog, Button anchor, View v) {
        dialog.submitText(anchor, v);
    }

    private void submitText(Button anchor, View v) {
        // Empty input shows a short message and sends nothing.
        if (textInput.getText().length() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_greet_setting_add_text_empty);
            return;
        }

        KeyboardUtils.hideKeyboard(textInput);
        // Drops the keyboard lift so the window sits at the bottom while the request runs.
        setWindowOffset(0);

        // onStop and the doFinally onStart bracket the request, so onStart runs on success, error
        // or disposal. The subscription is tied to the add button's view lifecycle.
        ServiceLocator.get(StartStopCallback.class).onStop();
        AutoGreetManager.getInstance().addText(textInput.getText().toString())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(ViewScopeProvider.from(anchor)))
                .subscribe(textBean -> {
                    // Errors are only logged, leaving the dialog and its text in place.
                    dismiss();
                    if (listener != null) {
                        listener.onTextSelected(this, textBean);
                    }
                }, ServiceLocator.get(Logger.class)::error);
    }

    public final void setWindowOffset(int offset) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            // Negative offsets are clamped, so -30 becomes 0. With bottom gravity, y is the
            // distance from the bottom edge.
            params.y = Math.max(0, offset);
            window.setAttributes(params);
        }
    }

    public void setListener(TextSelectListener listener) {
        this.listener = listener;
    }

    public interface TextSelectListener {
        void onTextSelected(GreetSettingAddTextDialog dialog, TextsBean.TextBean text);
    }
}
