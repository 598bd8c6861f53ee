/*
 * Reacts to failed instant-message sends by mapping the error code given to onSendFailed to a
 * follow-up action: a recharge flow, one of four verification or setup dialogs, a limit dialog
 * from ImLimitDialogs, or a logged message. The four dialog methods follow one pattern. Each has a
 * boolean flag that is set before the dialog is shown and cleared by the dialog's dismiss
 * listener, so repeated failures while a dialog is open do not stack copies of it. Dialogs are
 * built on the activity passed to the constructor, and userId is used only by the recharge flow.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.ActivityUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.notify.ImLimitDialogs;
import app.notify.RechargeManager;

import listener.ImListenerAdapter;

/**
 * 发送消息失败统一处理
 */
public class ImSendErrorHandler extends ImListenerAdapter {
    /**
     * Used to build every dialog and for most navigation; showSetWxDialog navigates from the top
     * activity instead.
     */
    public final Activity activity;
    public final Long userId;
    /**
     * Each of these four flags is true from just before its dialog is shown until that dialog is
     * dismissed, and the matching show method returns early while it is set.
     */
    public boolean realNameDialogShown;
    public boolean realPersonDialogShown;
    public boolean voiceDialogShown;
    public boolean wxDialogShown=false;

    public ImSendErrorHandler(Activity activity, Long userId) {
        this.activity = activity;
        this.userId = userId;
    }

    public final void showRealNameDialog() {
        if (realNameDialogShown) {
            return;
        }
        realNameDialogShown = true;
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_need_real_name));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_real_name_certify));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog d) {
                d.dismiss();
                AppNavigator.getInstance().toAuthentication(activity);
            }

            @Override
            public void onCancel(CommonWhiteDialog d) {
                d.dismiss();
            }
        });
        // The flag is cleared only by this dismiss listener, so whichever button closes the
        // dialog, the dialog can appear again on the next failure.
        dialog.setOnDismissListener(this::resetRealNameFlag);
        dialog.show();
    }

    public final void showRealPersonDialog() {
        if (realPersonDialogShown) {
            return;
        }
        realPersonDialogShown = true;
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_need_real_person));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_real_person_certify));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog d) {
                d.dismiss();
                AppNavigator.getInstance().toMyRealAuthentication(activity);
            }

            @Override
            public void onCancel(CommonWhiteDialog d) {
                d.dismiss();
            }
        });
        dialog.setOnDismissListener(this::resetRealPersonFlag);
        dialog.show();
    }

    public final void showRealPersonOrVoiceDialog() {
        if (voiceDialogShown) {
            return;
        }
        voiceDialogShown = true;

        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_need_real_person_or_voice_identify));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_real_person_certify));
        // Here the cancel button is a second choice rather than a plain close: its callback below
        // also navigates, to voice identification.
        dialog.setCancelText(Utils.getApp().getString(R.string.app_voice_identify));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog d) {
                d.dismiss();
               AppNavigator.getInstance().toMyRealAuthentication(activity);
            }

            @Override
            public void onCancel(CommonWhiteDialog d) {
                d.dismiss();
                AppNavigator.getInstance().toVoiceIdentify(activity);
            }
        });
        dialog.setOnDismissListener(this::resetVoiceFlag);
        dialog.show();
    }

    /**
     * 设置微信弹窗显示
     */
    public final void showSetWxDialog() {
        if (wxDialogShown) {
            return;
        }
        wxDialogShown = true;
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContentText(Utils.getApp().getString(R.string.app_im_send_failed_need_set_wx));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_set_wx));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog d) {
                d.dismiss();
                // Unlike the other dialogs, this navigates from the current top activity, not from
                // the stored activity.
                AppNavigator.getInstance().toWechatSetting(ActivityUtils.getTopActivity());
            }

            @Override
            public void onCancel(CommonWhiteDialog d) {
                d.dismiss();
            }
        });
        dialog.setOnDismissListener(this::resetWxFlag);
        dialog.show();
    }

    /**
     * These are the dismiss-listener targets. Each ignores its DialogInterface argument and clears
     * only its own flag.
     */
    private void resetRealNameFlag(DialogInterface dialog) {
        realNameDialogShown = false;
    }

    private void resetRealPersonFlag(DialogInterface dialog) {
        realPersonDialogShown = false;
    }

    private void resetVoiceFlag(DialogInterface dialog) {
        voiceDialogShown = false;
    }


    /**
     * 重置微信dialog显示标识
     */
    private void resetWxFlag(DialogInterface dialog){
        wxDialogShown=false;
    }

    @Override
    public void onSendFailed(V2TIMMessage message, int code, String desc) {
        super.onSendFailed(message, code, desc);
        Log.d("状态码","当前状态码"+code+" desc:"+desc);
        // Codes 120001 to 120006 and 120010 open a flow or dialog. Codes 20007, 10007 and 10017
        // only log a localized string, -1 opens the unread-limit dialog, and any other code logs
        // the server-provided desc as is.
        switch (code) {
            case 120001:
                // This is the only branch that uses userId.
                RechargeManager.getInstance().showRechargeFlow(this.userId);
                break;
            case 120002:
                showRealPersonDialog();
                break;
            case 120003:
                showRealNameDialog();
                break;
            case 120004:
                showRealPersonOrVoiceDialog();
                break;
            case 120005:
                ImLimitDialogs.getInstance().showGreetLimitDialog(activity);
                break;
            case 120006:
                ImLimitDialogs.getInstance().showVideoCallRefusedDialog(activity);
                break;
            case 20007:
                //被拉黑
                ServiceLocator.get(Logger.class).info(Utils.getApp().getString(R.string.app_im_send_failed_in_block));
                break;
            case 10007:
                //用户不存在和自己
                ServiceLocator.get(Logger.class).info(Utils.getApp().getString(R.string.app_im_send_failed_at_user_unknown));
                break;
            case 10017:
                //禁止群内发送消息
                ServiceLocator.get(Logger.class).info(Utils.getApp().getString(R.string.app_im_send_failed_forbidden));
                break;
            case 120010://需要设置微信才可使用
                showSetWxDialog();
                break;

            case (-1):
                ImLimitDialogs.getInstance().showUnreadLimitDialog(activity);
                break;

            // For example, an unlisted code falls through to here, and its desc text is passed
            // unchanged to the Logger service's info.
            default:
                ServiceLocator.get(Logger.class).info(desc);
                break;
        }
    }
}
