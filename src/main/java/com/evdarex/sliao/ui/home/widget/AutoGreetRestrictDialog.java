/*
 * Shows a checklist of the conditions held in a SeatState, one row per condition. A row whose rule
 * is off is hidden. An enabled flag row shows a black done state, or a purple to-do state that
 * closes the dialog and opens the screen where the condition is met. The two counter rows show a
 * capacity text and either a count or an action. The OK button only closes the dialog.
 */
package com.evdarex.sliao.ui.home.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model2.SeatState;
import app.navigation.AppNavigator;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

public class AutoGreetRestrictDialog extends BaseDialog {
    /**
     * setupWindow calls its getters without null checks, so it and each part it returns must be
     * non-null.
     */
    public final SeatState restrictions;

    public AutoGreetRestrictDialog(Activity ownerActivity, SeatState restrictions) {
        super(ownerActivity);
        this.restrictions = restrictions;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_auto_greet_restrict;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        ConstraintLayout clRealPerson = findViewById(R.id.cl_real_person);
        ConstraintLayout clNewRsLimit = findViewById(R.id.cl_new_rs_limit);
        Button btnRealPerson = findViewById(R.id.btn_real_person);
        TextView new_rs_txt = findViewById(R.id.new_rs_txt);
        TextView new_rs_txt_tips = findViewById(R.id.new_rs_txt_tips);
        new_rs_txt.setVisibility(View.VISIBLE);// 默认为已完成
        // The first flag pair drives the real-person row: disabled hides it, valid shows the
        // completed state, and anything else shows go-certify with a click handler.
        if (restrictions.getFirst().getEnabled()) {
            clRealPerson.setVisibility(View.VISIBLE);
            if (restrictions.getFirst().getValid()) {
                // The done state sets no click listener, so pressing this button does nothing.
                btnRealPerson.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnRealPerson.setText(R.string.app_common_completed);
                btnRealPerson.setTextColor(Color.BLACK);
            } else {
                btnRealPerson.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnRealPerson.setText(R.string.app_common_go_certify);
                btnRealPerson.setTextColor(0xFF767CF9);
                btnRealPerson.setOnClickListener(this::onRealPersonClick);
            }
        } else {
            clRealPerson.setVisibility(View.GONE);
        }
        // The fifth pair switches between two texts inside the row rather than styling a button:
        // valid shows new_rs_txt, and otherwise only the tips text shows. When the rule is off,
        // the whole row is gone and new_rs_txt keeps its earlier default inside it.
        if(restrictions.getFifth().getEnabled()){
            clNewRsLimit.setVisibility(View.VISIBLE);
            if(restrictions.getFifth().getValid()){
                new_rs_txt.setVisibility(View.VISIBLE);
                new_rs_txt_tips.setVisibility(View.GONE);
            }else {
                new_rs_txt_tips.setVisibility(View.VISIBLE);
                new_rs_txt.setVisibility(View.GONE);
            }
        }else {
            clNewRsLimit.setVisibility(View.GONE);
        }
        ConstraintLayout clCertify = findViewById(R.id.cl_certify);
        Button btnCertify = findViewById(R.id.btn_certify);
        // The second flag pair follows the same pattern, and its to-do button also opens the
        // authentication screen.
        if (restrictions.getSecond().getEnabled()) {
            clCertify.setVisibility(View.VISIBLE);
            if (restrictions.getSecond().getValid()) {
                btnCertify.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnCertify.setText(R.string.app_common_completed);
                btnCertify.setTextColor(Color.BLACK);
            } else {
                btnCertify.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnCertify.setText(R.string.app_common_go_certify);
                btnCertify.setTextColor(0xFF767CF9);
                btnCertify.setOnClickListener(this::onCertifyClick);
            }
        } else {
            clCertify.setVisibility(View.GONE);
        }
        ConstraintLayout clCallNotify = findViewById(R.id.cl_call_notify);
        Button btnCallNotify = findViewById(R.id.btn_call_notify);
        // Not done opens the notification settings screen, where call notices are turned on. Done
        // shows the opened text instead of the common completed text.
        if (restrictions.getThird().getEnabled()) {
            clCallNotify.setVisibility(View.VISIBLE);
            if (restrictions.getThird().getValid()) {
                btnCallNotify.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnCallNotify.setText(R.string.app_dialog_auto_greet_restrict_opened);
                btnCallNotify.setTextColor(Color.BLACK);
            } else {
                btnCallNotify.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnCallNotify.setText(R.string.app_dialog_auto_greet_restrict_open);
                btnCallNotify.setTextColor(0xFF767CF9);
                btnCallNotify.setOnClickListener(this::onCallNotifyClick);
            }
        } else {
            clCallNotify.setVisibility(View.GONE);
        }
        ConstraintLayout clCallRefuse = findViewById(R.id.cl_call_refuse);
        TextView tvCallRefuse = findViewById(R.id.tv_call_refuse);
        Button btnCallRefuse = findViewById(R.id.btn_call_refuse);
        // The first counter, when open, shows an explanation filled with its capacity. When full,
        // the button shows count over capacity, for example 5/5. Otherwise it shows the refuse
        // text filled with the count. Neither branch sets a listener, so this button never
        // navigates.
        if (restrictions.getFirstCount().isOpen()) {
            clCallRefuse.setVisibility(View.VISIBLE);
            tvCallRefuse.setText(StringFormatter.format(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_explain_call_refuse),
                    restrictions.getFirstCount().getCapacity()));
            if (restrictions.getFirstCount().isFull()) {
                btnCallRefuse.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnCallRefuse.setText(StringFormatter.format("%d/%d", restrictions.getFirstCount().getCount(), restrictions.getFirstCount().getCapacity()));
                btnCallRefuse.setTextColor(Color.BLACK);
            } else {
                btnCallRefuse.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnCallRefuse.setText(StringFormatter.format(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_refuse), restrictions.getFirstCount().getCount()));
                btnCallRefuse.setTextColor(0xFF767CF9);
            }
        } else {
            clCallRefuse.setVisibility(View.GONE);
        }
        ConstraintLayout clUnread = findViewById(R.id.cl_unread);
        TextView tvUnread = findViewById(R.id.tv_unread);
        Button btnUnread = findViewById(R.id.btn_unread);
        // The second counter uses the same layout, but when it is not full the button shows the
        // reply text and is clickable.
        if (restrictions.getSecondCount().isOpen()) {
            clUnread.setVisibility(View.VISIBLE);
            tvUnread.setText(StringFormatter.format(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_explain_unread),
                    restrictions.getSecondCount().getCapacity()));
            if (restrictions.getSecondCount().isFull()) {
                btnUnread.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnUnread.setText(StringFormatter.format("%d/%d", restrictions.getSecondCount().getCount(), restrictions.getSecondCount().getCapacity()));
                btnUnread.setTextColor(Color.BLACK);
            } else {
                btnUnread.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnUnread.setText(R.string.app_dialog_auto_greet_restrict_reply);
                btnUnread.setTextColor(0xFF767CF9);
                btnUnread.setOnClickListener(this::onUnreadClick);
            }
        } else {
            clUnread.setVisibility(View.GONE);
        }
        ConstraintLayout clWithdraw = findViewById(R.id.cl_withdraw);
        Button btnWithdraw = findViewById(R.id.btn_withdraw);
        // The fourth flag pair drives the withdraw row, whose to-do button opens the income
        // screen.
        if (restrictions.getFourth().getEnabled()) {
            clWithdraw.setVisibility(View.VISIBLE);
            if (restrictions.getFourth().getValid()) {
                btnWithdraw.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnWithdraw.setText(R.string.app_common_completed);
                btnWithdraw.setTextColor(Color.BLACK);
            } else {
                btnWithdraw.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnWithdraw.setText(R.string.app_dialog_auto_greet_restrict_withdraw);
                btnWithdraw.setTextColor(0xFF767CF9);
                btnWithdraw.setOnClickListener(this::onWithdrawClick);
            }
        } else {
            clWithdraw.setVisibility(View.GONE);
        }
        Button ok = findViewById(R.id.btn_ok);
        ok.setOnClickListener(this::onDismissClick);
    }

    private void onRealPersonClick(View view) {
        // Each handler dismisses before navigating, so the dialog is closed before the new screen
        // opens from the topmost activity.
        dismiss();
        AppNavigator.getInstance().toMyAuthentication(ActivityUtils.getTopActivity());
    }

    private void onCertifyClick(View view) {
        dismiss();
        AppNavigator.getInstance().toMyAuthentication(ActivityUtils.getTopActivity());
    }

    private void onCallNotifyClick(View view) {
        dismiss();
        AppNavigator.getInstance().toNotificationSettings(ActivityUtils.getTopActivity());
    }

    private void onUnreadClick(View view) {
        dismiss();
        // Opens the main screen on tab index 2.
        AppNavigator.getInstance().toMainTab(ActivityUtils.getTopActivity(), 2);
    }

    private void onWithdrawClick(View view) {
        dismiss();
        AppNavigator.getInstance().toMyIncome(ActivityUtils.getTopActivity());
    }

    private void onDismissClick(View view) {
        dismiss();
    }
}
