/*
 * Explains the limits on a video call and shows its price. The cached hall config supplies an
 * interaction limit and a video-time limit, and each count below its limit sets the title to a
 * count/limit pair plus the matching explanatory text. The price line is always filled in, and the
 * confirm row forwards clicks to a ConfirmListener.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

import app.user2.MainRepository;

public class WechatVideoCallDialog extends BaseDialog {

    public final int videoTime;
    public final long price;
    public TextView titleText;
    public TextView contentText;
    public TextView priceText;
    public LinearLayout confirmButton;
    public ConfirmListener listener;
    public final Integer interactionTime;

    /**
     * interactionT comes before videoTime in the argument list. Both are compared against limits
     * from the hall config.
     */
    public WechatVideoCallDialog(Activity activity, Integer interactionT, int videoTime, long price) {
        super(activity);
        this.videoTime = videoTime;
        this.price = price;
        this.interactionTime = interactionT;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_wechat_video_call;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        priceText = findViewById(R.id.tv_price);
        confirmButton = findViewById(R.id.ll_confirm);

        ConfigBean cfg = MainRepository.getInstance().getCachedHallConfig();
        // The two checks run in this order, so when both counts are below their limits, the
        // video-time texts written next replace these.
        if (interactionTime < cfg.getInteractionTime()) {
            // For example, interactionTime 3 and a limit of 10 give "3/10".
            titleText.setText(StringFormatter.format("%d/%d", interactionTime, cfg.getInteractionTime()));
            contentText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_wechat_video_call_interaction_time), cfg.getInteractionTime()));
        }

        // Example: videoTime 2 with a limit of 5 sets the title to "2/5". If neither check passes,
        // both texts keep the layout's defaults.
        if (videoTime < cfg.getWechatVideoTimeLimit()) {
            titleText.setText(StringFormatter.format("%d/%d", videoTime, cfg.getWechatVideoTimeLimit()));
            contentText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_wechat_video_call_content), cfg.getWechatVideoTimeLimit()));
        }
        // The price is formatted whatever the outcome of the two checks.
        priceText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_wechat_video_call_price), price));

        confirmButton.setOnClickListener(this::notifyConfirm);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void notifyConfirm(View view) {
        if (listener != null) {
            listener.onConfirm(this);
        }
    }

    public interface ConfirmListener {
        void onConfirm(WechatVideoCallDialog dialog);
    }

}
