/*
 * Confirm dialog for sending a gift, with a tick box whose state is written to shared preferences.
 * Title, content and button texts are held in fields and copied into the views when setupWindow
 * runs; setContentText also updates the view if it exists by then. Ticking the box stores the next
 * local midnight in epoch milliseconds under giftTodayNotTips, and unticking stores 0. Cancel and
 * confirm go to the GiftSendListener, and this class never dismisses itself.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonGiftSendDialog extends BaseDialog {
    public interface GiftSendListener {
        void onCancel(CommonGiftSendDialog dialog);

        void onConfirm(CommonGiftSendDialog dialog);
    }

    public GiftSendListener listener;
    public String titleString;
    public TextView titleText;
    public CharSequence content;
    public TextView contentText;
    public String cancelString;
    public Button cancelButton;
    public String confirmString;
    public Button confirmButton;
    /**
     * Read only in setupWindow; true hides the cancel button and the bottom line.
     */
    public boolean hideButtons;
    public View bottomLine;
    /**
     * Tick state, changed only through setAgreed, which skips all work when the value is
     * unchanged.
     */
    public boolean agreed = false;
    public ImageView agreeView;

    /**
     * Defaults come from string resources; the public text fields can be replaced until
     * setupWindow copies them into the views.
     */
    public CommonGiftSendDialog(Activity context) {
        super(context);
        titleString = context.getString(R.string.app_common_dialog_title);
        cancelString = context.getString(R.string.app_common_cancel);
        confirmString = context.getString(R.string.app_common_confirm);
    }

    public static void bindAgreeClick(CommonGiftSendDialog commonGiftSendDialog, View view) {
        commonGiftSendDialog.onAgreeClick(view);
    }

    /**
     * Each tap flips the tick, and setAgreed then refreshes the icon and rewrites the stored
     * value.
     */
    private void onAgreeClick(View view) {
        setAgreed(!agreed);
    }

    public static void bindCancelClick(CommonGiftSendDialog commonGiftSendDialog, View view) {
        commonGiftSendDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    public static void bindConfirmClick(CommonGiftSendDialog commonGiftSendDialog, View view) {
        commonGiftSendDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_common_gift_send_tips;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        bottomLine = findViewById(R.id.vw_bottom_line);

        agreeView = findViewById(R.id.iv_is_agree);
        agreeView.setOnClickListener(view -> onAgreeClick(view));

        // agreed starts false, so this call returns at once and neither loads an icon nor writes
        // preferences, unless agreed was set true earlier.
        setAgreed(false);

        cancelButton.setOnClickListener(view -> onCancelClick(view));
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        titleText.setText(titleString);
        contentText.setText(content);
        // Lets clickable spans in the content, such as links, respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton.setText(cancelString);
        confirmButton.setText(confirmString);
        // Only the cancel button and the line are toggled; confirm always stays visible.
        if (hideButtons) {
            cancelButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The field is updated first, so the icon choice and the stored value both follow the new
     * state.
     */
    public final void setAgreed(boolean b) {
        // Same value as now: nothing is reloaded or written.
        if (agreed == b) {
            return;
        }
        agreed = b;

        // refresh ui
        ImageLoader.getInstance().load(getContext(), agreed ?
                        R.mipmap.app_login_is_agree_ok_start :
                        R.mipmap.app_login_is_agree_no_start,
                agreeView, null);

        // store
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("giftTodayNotTips", Context.MODE_PRIVATE).edit();
        // Ticked stores the next midnight in the device's default time zone; unticked stores 0.
        if (agreed) {
            Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.setTimeZone(TimeZone.getDefault());
            calendarTomorrow.setTime(new Date());
            // Hour, seconds, minutes and milliseconds are cleared: checked at
            // 14:37:22 gives the next day at 00:00:00.000.
            calendarTomorrow.set(Calendar.HOUR_OF_DAY, 0);
            calendarTomorrow.set(Calendar.SECOND, 0);
            calendarTomorrow.set(Calendar.MINUTE, 0);
            calendarTomorrow.set(Calendar.MILLISECOND, 0);
            calendarTomorrow.add(Calendar.DATE, 1);
            editor.putLong("giftTodayNotTips", calendarTomorrow.getTime().getTime());
        } else {
            editor.putLong("giftTodayNotTips", 0);
        }
        // apply writes asynchronously, so the method returns before the value reaches disk.
        editor.apply();
    }

    /**
     * Before setupWindow only the field is set, and setupWindow copies it into the view later.
     */
    public void setContentText(CharSequence content) {
        this.content = content;
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public void setListener(GiftSendListener listener) {
        this.listener = listener;
    }
}
