/*
 * Shows a reward text given at construction, with a close button that cancels the dialog and a
 * second button that dismisses it and then notifies an optional listener with this dialog.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

public class UserSignSuccessDialog extends BaseDialog {
    public TextView rewardText;
    public Button moreButton;
    public ImageView closeButton;
    /**
     * Shown unchanged in the reward view once the window is set up.
     */
    public final String rewardNum;
    public SuccessDialogListener listener;

    public UserSignSuccessDialog(Activity context, String rewardNum) {
        super(context);
        this.rewardNum = rewardNum;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_sign_success;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        rewardText = findViewById(R.id.tv_reward_num);
        moreButton = findViewById(R.id.btn_more);
        closeButton = findViewById(R.id.iv_close);

        rewardText.setText(rewardNum);
        closeButton.setOnClickListener(this::onCloseClick);
        moreButton.setOnClickListener(this::onMoreClick);
    }

    public static void forwardCloseClick(UserSignSuccessDialog userSignSuccessDialog, View view) {
        userSignSuccessDialog.onCloseClick(view);
    }

    /**
     * cancel() rather than dismiss(), so the listener is not told and any cancel listener runs.
     */
    private void onCloseClick(View view) {
        cancel();
    }

    public static void forwardMoreClick(UserSignSuccessDialog userSignSuccessDialog, View view) {
        userSignSuccessDialog.onMoreClick(view);
    }

    /**
     * The dialog closes before the listener runs; with no listener set the button just closes it.
     */
    private void onMoreClick(View view) {
        dismiss();
        if (listener != null){
            listener.onMoreClick(this);
        }
    }

    public void setListener(SuccessDialogListener listener) {
        this.listener = listener;
    }

    public interface SuccessDialogListener {
        void onMoreClick(UserSignSuccessDialog dialog);
    }
}
