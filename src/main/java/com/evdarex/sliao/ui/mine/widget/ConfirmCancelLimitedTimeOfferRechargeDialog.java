/*
 * Asks the user to confirm a limited-time-offer recharge, showing the offer's current price next
 * to its original price, and reports the choice through ConfirmCancelCallback. The dialog never
 * dismisses itself: clicks only call the callback, and setCancelable(false) blocks back presses
 * and outside touches, so the callback must close it. Clicks made while no callback is set do
 * nothing.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model2.VirtualGood;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import format.NumberFormatUtil;
import text.StringFormatter;

/**
 * 限时优惠充值确认对话框
 */
public class ConfirmCancelLimitedTimeOfferRechargeDialog extends BaseDialog {
    /**
     * Supplies both prices for the content text; it must be non-null by the time setupWindow runs.
     */
    public final VirtualGood offer;
    public TextView contentView;
    public Button cancelButton;
    public Button confirmButton;
    public ConfirmCancelCallback callback;

    public ConfirmCancelLimitedTimeOfferRechargeDialog(Activity activity, VirtualGood offer) {
        super(activity);
        this.offer = offer;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_confirm_cancel_limited_time_offer_recharge;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);

        contentView.setText(StringFormatter
                .format(
                getContext().getString(R.string.app_dialog_confirm_cancel_limited_time_offer_recharge_content),
                    /*当前价格*/NumberFormatUtil.format(offer.getPrice(), 2),
                            /*原价*/NumberFormatUtil.format(offer.getOriginalPrice() == null ?
                            offer.getPrice() : offer.getOriginalPrice(), 2))
        );

        // btn_confirm is wired to onCancel and btn_cancel to onConfirm; the static dispatch
        // methods follow the same mapping, so any change must keep both in step.
        confirmButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel(ConfirmCancelLimitedTimeOfferRechargeDialog.this);
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm(ConfirmCancelLimitedTimeOfferRechargeDialog.this);
            }
        });

        setCancelable(false);
    }

    /**
     * Does what the confirm button's own listener does: it reports a cancel.
     */
    public static void dispatchConfirmClick(ConfirmCancelLimitedTimeOfferRechargeDialog dialog, View v) {
        if (dialog.callback != null) {
            dialog.callback.onCancel(dialog);
        }
    }

    /**
     * Does what the cancel button's own listener does: it reports a confirm.
     */
    public static void dispatchCancelClick(ConfirmCancelLimitedTimeOfferRechargeDialog dialog, View v) {
        if (dialog.callback != null) {
            dialog.callback.onConfirm(dialog);
        }
    }

    public void setCallback(ConfirmCancelCallback callback) {
        this.callback = callback;
    }

    public interface ConfirmCancelCallback {
        /**
         * 确定
         */
        void onConfirm(ConfirmCancelLimitedTimeOfferRechargeDialog d);

        /**
         * 取消
         */
        void onCancel(ConfirmCancelLimitedTimeOfferRechargeDialog d);
    }
}
