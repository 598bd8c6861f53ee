/*
 * Shows a non-cancelable tip with a close icon and a confirm button, each of which reports the
 * "not today" checkbox state to a listener. Neither button closes the dialog itself, so the
 * listener must dismiss it. The confirm label and a warning block depend on the signed-in user's
 * gender from SelfRepository.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.user2.SelfRepository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class VideoCallRefuseTipDialog extends BaseDialog {

    /**
     * Read only at click time, so the listener gets the state as it is when a button is tapped.
     */
    public CheckBox notShowCheckBox;
    public RefuseTipListener listener;


    public VideoCallRefuseTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_video_call_refuse_tip;
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        // Back presses and outside touches do nothing, leaving the two buttons as the only way
        // out.
        setCancelable(false);
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        ImageView closeImage = findViewById(R.id.iv_close);
        LinearLayout warningLayout = findViewById(R.id.ll_warning);
        notShowCheckBox = findViewById(R.id.cb_today_not_show);
        Button confirmButton = findViewById(R.id.btn_confirm);

        closeImage.setOnClickListener(this::onRejectClick);
        confirmButton.setOnClickListener(this::onAcceptClick);

        // A null user takes the else branch, as does any gender other than 0: warning hidden and
        // the male confirm text.
        TUser user = SelfRepository.getInstance().getSelfUser();
        // gender 0 gets the female variant
        if (user != null && user.getGender() == 0) {
            warningLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.app_dialog_video_call_refuse_tip_confirm_female);
        } else {
            warningLayout.setVisibility(View.GONE);
            confirmButton.setText(R.string.app_dialog_video_call_refuse_tip_confirm_male);
        }
    }

    public static void forwardRejectClick(VideoCallRefuseTipDialog videoCallRefuseTipDialog, View view) {
        videoCallRefuseTipDialog.onRejectClick(view);
    }

    /**
     * Doesn't dismiss; with no listener set, the tap has no effect and the non-cancelable dialog
     * stays open.
     */
    private void onRejectClick(View view) {
        if (listener != null) {
            listener.onReject(this, notShowCheckBox.isChecked());
        }
    }

    public static void forwardAcceptClick(VideoCallRefuseTipDialog videoCallRefuseTipDialog, View view) {
        videoCallRefuseTipDialog.onAcceptClick(view);
    }

    private void onAcceptClick(View view) {
        if (listener != null) {
            listener.onAccept(this, notShowCheckBox.isChecked());
        }
    }

    public void setListener(RefuseTipListener listener) {
        this.listener = listener;
    }

    public interface RefuseTipListener {
        void onReject(VideoCallRefuseTipDialog dialog, boolean check);
        void onAccept(VideoCallRefuseTipDialog dialog, boolean check);
    }
}
