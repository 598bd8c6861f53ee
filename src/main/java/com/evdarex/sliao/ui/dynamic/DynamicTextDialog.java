/*
 * Shows a full-width, undimmed dialog at the bottom of the screen with one text field and a send
 * button, for typing a reply. Pressing Enter and tapping the button both pass the current text and
 * the dialog to the OnSendListener. The listener decides what happens next, such as dismissing.
 * setupWindow binds the views before onStart uses them. onStart starts tracking the soft
 * keyboard's height and moves the window up by that amount; onStop stops tracking and hides the
 * keyboard.
 */
package com.evdarex.sliao.ui.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.blankj.utilcode.util.KeyboardUtils;

import text.StringFormatter;

public class DynamicTextDialog extends BaseDialog {
    public final String userName;
    /**
     * May be null; both send paths check it first, so with no listener a send does nothing.
     */
    public OnSendListener listener;
    public EditText editText;
    public Button sendButton;

    public DynamicTextDialog(Activity activity, String userName) {
        super(activity);
        this.userName = userName;
    }

    @Override
    public float getDimAmount() {
        return 0f;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_dynamic_text;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.app_dialog_txt_animation;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        editText = findViewById(R.id.et_modify_name);
        sendButton = findViewById(R.id.btn_speak_send);

        // Forcing the soft input mode to always visible when the field gains focus makes the
        // keyboard open with the dialog, together with requestFocus in onStart.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // Only key-up counts, so one Enter press sends once even though the listener also sees
        // key-down. Returning false leaves the event unconsumed, so the field still handles Enter
        // itself.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onSend(this, editText.getText().toString());
                }
            }
            return false;
        });
        sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSend(this, editText.getText().toString());
            }
        });

        // A null or empty userName gives the generic reply prompt; otherwise the reply-to-user
        // template is formatted with the name.
        editText.setHint(TextUtils.isEmpty(userName) ? activity.getString(R.string.app_activity_dynamic_detail_reply_context_input) :
                StringFormatter.format(getContext().getString(R.string.app_activity_dynamic_list_reply_user), userName));
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateWindowY receives each new soft keyboard height while the dialog is started.
        KeyboardUtils.registerSoftInputChangedListener(activity, this::updateWindowY);
        editText.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
        KeyboardUtils.hideSoftInput(editText);
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }

    /**
     * With bottom gravity, lp.y is the offset from the bottom edge, so the dialog sits just above
     * the keyboard. Negative heights clamp to 0: for example, -20 gives 0 and 300 gives 300.
     */
    public final void updateWindowY(int height) {
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            if (lp != null) {
                lp.y = Math.max(0, height);
                w.setAttributes(lp);
            }
        }
    }

    /**
     * The dialog is passed along so the receiver can dismiss it or clear it. The content may be
     * empty, because neither send path checks it.
     */
    public interface OnSendListener {
        void onSend(DynamicTextDialog dialog, String content);
    }
}
