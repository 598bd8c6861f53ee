/*
 * Gift-send confirmation dialog that fills a shared gift dialog with a title and a message
 * containing the cached gift tips limit. It then wires the buttons: cancel logs and closes, and
 * confirm closes and then notifies the optional ConfirmListener.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import text.StringFormatter;

import app.user2.MainRepository;

import app.api.Logger;

import app.inject.ServiceLocator;

public class SendGiftTipsDialog extends CommonGiftSendDialog {
    public ConfirmListener confirmListener;

    public SendGiftTipsDialog(Activity activity) {
        super(activity);
        ConfigBean configBean = MainRepository.getInstance().getCachedHallConfig();
        // Stays empty when no hall config is cached; otherwise += turns the limit into its string
        // form before formatting.
        String giftTipsLimit = "";
        if (configBean != null) {
            giftTipsLimit += configBean.getGiftTipsLimit();
        }
        super.setTitle(R.string.app_dialog_send_gift_tips_title);
        super.setContentText(StringFormatter.format(activity.getString(R.string.app_dialog_send_gift_tips), giftTipsLimit));
        setListener(new GiftSendListener() {
            @Override
            public void onCancel(CommonGiftSendDialog dialog) {
                ServiceLocator.get(Logger.class).info("取消赠送~");
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonGiftSendDialog dialog) {
                // The dialog is dismissed first, so it is already closing when the confirm
                // callback runs; with no ConfirmListener set, the tap only closes it.
                dialog.dismiss();
                if (confirmListener != null)
                    confirmListener.onConfirm();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
