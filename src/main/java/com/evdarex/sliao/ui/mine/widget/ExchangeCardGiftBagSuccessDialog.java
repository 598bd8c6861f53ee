/*
 * Shows a title and reward text passed in by the caller and closes when its confirm button is
 * tapped.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

/**
 * 卡密兑换成功提示框
 */
public class ExchangeCardGiftBagSuccessDialog extends BaseDialog {
    public final String title;
    public final String rewardNum;
    public TextView titleView;
    public TextView rewardView;
    public Button confirmButton;

    public ExchangeCardGiftBagSuccessDialog(Activity activity, String title, String rewardNum) {
        super(activity);
        this.title = title;
        this.rewardNum = rewardNum;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_exchange_card_gift_bag_success;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        titleView = findViewById(R.id.tv_title);
        rewardView = findViewById(R.id.tv_reward_num);
        confirmButton = findViewById(R.id.btn_confirm);

        // Both strings are set exactly as given, so any formatting must be done before
        // construction.
        titleView.setText(title);
        rewardView.setText(rewardNum);

        confirmButton.setOnClickListener(v -> {
            onConfirmClick(v);
        });
    }

    /**
     * 确定点击
     */
    private void onConfirmClick(View v) {
        dismiss();
    }
}
