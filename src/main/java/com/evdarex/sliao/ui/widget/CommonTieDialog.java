/*
 * Confirm dialog with a tick box, titled from the tie dialog string, whose tick state is written
 * to shared preferences. Texts stay in fields until setupWindow copies them into the views and
 * wires confirm, cancel and the tick. setAgreed stores the next local midnight, or 0 when
 * unticked, under the giftTodayNotTips file and key. CommonGiftSendDialog writes the same file and
 * key, so both dialogs' ticks set one shared value. The TieListener handles both buttons, and this
 * class never dismisses itself.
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

public class CommonTieDialog extends BaseDialog {
    /**
     * Callbacks for the two buttons; the listener decides whether to close the dialog.
     */
    public interface TieListener {
        void onConfirm(CommonTieDialog dialog);

        void onCancel(CommonTieDialog dialog);
    }

    public TieListener listener;
    public String titleString;
    public TextView titleText;
    public CharSequence content;
    public TextView contentText;
    public String cancelString;
    public Button cancelButton;
    public String confirmString;
    public Button confirmButton;
    /**
     * Copied to the views in setupWindow; showButtons can clear it later.
     */
    public boolean hideButtons;
    public View bottomLine;
    public boolean agreed = false;
    public ImageView agreeView;

    public CommonTieDialog(Activity context) {
        super(context);
        // The title uses the tie dialog string, while cancel and confirm use the common strings.
        titleString = context.getString(R.string.app_common_tie_dialog_title);
        cancelString = context.getString(R.string.app_common_cancel);
        confirmString = context.getString(R.string.app_common_confirm);
    }

    public static void bindAgreeClick(CommonTieDialog commonTieDialog, View view) {
        commonTieDialog.onAgreeClick(view);
    }

    private void onAgreeClick(View view) {
        // Each tap flips the tick, and setAgreed then updates the icon and the stored value.
        setAgreed(!agreed);
    }

    public static void bindCancelClick(CommonTieDialog commonTieDialog, View view) {
        commonTieDialog.onCancelClick(view);
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    public static void bindConfirmClick(CommonTieDialog commonTieDialog, View view) {
        commonTieDialog.onConfirmClick(view);
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_common_tie_tips;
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

        // agreed starts false, so this returns at once and writes nothing, unless agreed was set
        // true before the window was built.
        setAgreed(false);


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
     * cancelButton is null until setupWindow runs, so an early call only clears the flag and
     * setupWindow applies it later. bottomLine is found in the same step, so one check covers
     * both.
     */
    public void showButtons() {
        hideButtons = false;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    public final void setAgreed(boolean b) {
        // Same value as now: no icon reload and no write.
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
        // Ticked: midnight at the start of tomorrow in the default time zone, as epoch
        // milliseconds.
        if (agreed) {
            Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.setTimeZone(TimeZone.getDefault());
            calendarTomorrow.setTime(new Date());
            calendarTomorrow.set(Calendar.HOUR_OF_DAY, 0);
            calendarTomorrow.set(Calendar.SECOND, 0);
            calendarTomorrow.set(Calendar.MINUTE, 0);
            calendarTomorrow.set(Calendar.MILLISECOND, 0);
            // Checked at 09:15:40 stores the next day at 00:00:00.000.
            calendarTomorrow.add(Calendar.DATE, 1);
            // The key and file name match CommonGiftSendDialog, so the last tick or untick in
            // either dialog wins.
            editor.putLong("giftTodayNotTips", calendarTomorrow.getTime().getTime());
        } else {
            editor.putLong("giftTodayNotTips", 0);
        }
        // apply writes asynchronously, without waiting for the disk.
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

    public void setListener(TieListener listener) {
        this.listener = listener;
    }
}
