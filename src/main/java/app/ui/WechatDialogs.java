/*
 * Static helpers that fetch a user's wechat status and answer it with the matching dialog.
 * requestWechatInfo loads the status, and handleWechatStatus picks the dialog. The dialogs'
 * buttons then lead to an invite request, a purchase request, a chat, a copy to the clipboard or a
 * report screen. Each request calls StartStopCallback.onStop before it starts and onStart when it
 * finishes, works on the io scheduler, delivers on the main thread, is disposed when the activity
 * is destroyed and sends errors to Logger.error. A successful purchase opens the report dialog
 * with the value that fetchPurchase returned.
 */
package app.ui;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.PurchaseBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.sliao.ui.user.widget.WechatInvitedDialog;
import com.evdarex.sliao.ui.user.widget.WechatVideoCallDialog;
import com.evdarex.sliao.ui.user.widget.WechatWatchReportDialog;
import com.evdarex.sliao.ui.widget.WechatTipDialog;
import com.evdarex.sliao.util.CallHelper;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import app.util.ClipboardUtils;

import schedulers.SchedulerProvider;

import result.ApiResult;

import text.StringFormatter;

import dispose.AutoDisposeHelper;

public class WechatDialogs {
    public static void showWatchTip(Activity activity, String wechat) {
        final WechatTipDialog tipDialog = new WechatTipDialog(activity);
        tipDialog.setContent(StringFormatter.format(activity.getString(R.string.app_dialog_wechat_watch_content), wechat));
        tipDialog.setConfirmText(activity.getString(R.string.app_dialog_wechat_watch_copy));
        // Confirm dismisses, copies the value, then passes the copy-success string to
        // Logger.showShort.
        tipDialog.setListener(dialog -> copyWechat(wechat, dialog));
        tipDialog.show();
    }

    public static void showWatchReportDialog(Activity activity, String wechat, long userId) {
        // Unlike showWatchTip, this dialog offers two actions: onReport copies the value, and
        // onConfirm opens the report screen for userId. Both dismiss the dialog first.
        WechatWatchReportDialog reportDialog = new WechatWatchReportDialog(activity, StringFormatter.format(activity.getString(R.string.app_dialog_wechat_watch_content), wechat));
        reportDialog.setListener(new WechatWatchReportDialog.ReportListener() {
            @Override
            public void onReport(WechatWatchReportDialog dialog) {
                dialog.dismiss();
                ClipboardUtils.copyText(wechat);
                ServiceLocator.get(Logger.class).showShort(R.string.app_wechat_copy_success);
            }

            @Override
            public void onConfirm(WechatWatchReportDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toReport(activity, userId, 6);
            }
        });
        reportDialog.show();
    }

    public static void requestWechatInfo(ComponentActivity activity, long userId) {
        // This onStop is paired with the onStart in doFinally, which runs whether the request
        // succeeds, fails or is disposed, so the pair stays balanced.
        ServiceLocator.get(StartStopCallback.class).onStop();
        // Because the request is disposed at ON_DESTROY, a reply that arrives after the activity
        // is destroyed never reaches handleWechatStatus. Failures are only logged, and no dialog
        // opens.
        MainRepository.getInstance()
                .fetchViewInfo(userId)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.main())
                .doFinally(WechatDialogs::hideViewLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> handleWechatStatus(activity, userId, info), ServiceLocator.get(Logger.class)::error);
    }

    public static void hideViewLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void handleWechatStatus(ComponentActivity activity, long userId, ViewBean info) throws Exception {
        // 0: not set, 1: not purchased, 2: purchased
        switch (info.getStatus()) {
            case 0:
                // The invite flag picks between the already-invited dialog, which offers a chat,
                // and the invite dialog, which sends an invite request.
                if (info.getNotSet().isInvite()) {
                    showInvitedDialog(activity, userId);
                } else {
                    showInviteDialog(activity, userId);
                }
                break;
            case 1:
                // The cached hall config is read without a null check, so one must already be
                // cached.
                ConfigBean hallConfig = MainRepository.getInstance().getCachedHallConfig();
                int videoTimeLimit = hallConfig.getWechatVideoTimeLimit();
                // The video call dialog shows while either count is still under its limit, and the
                // buy dialog shows only once both are used up. Example with limits 60 and 10:
                // videoTime 30 shows the video dialog; videoTime 90 with interaction 5 also shows
                // it; videoTime 90 with interaction 12 shows the buy dialog.
                if (info.getNotPurchased().getVideoTime() < videoTimeLimit) {
                    showVideoCallDialog(activity, userId,
                            info.getNotPurchased().getInteractionTime(),
                            info.getNotPurchased().getVideoTime(),
                            info.getNotPurchased().getPrice());
                } else {
                    int interactionTimeLimit = hallConfig.getInteractionTime();
                    if (info.getNotPurchased().getInteractionTime() < interactionTimeLimit) {
                        showVideoCallDialog(activity, userId,
                                info.getNotPurchased().getInteractionTime(),
                                info.getNotPurchased().getVideoTime(),
                                info.getNotPurchased().getPrice());
                    } else {
                        showBuyWechatDialog(activity, userId, info.getNotPurchased().getPrice());
                    }
                }
                break;
            case 2:
                // The complaint flag chooses the report dialog, which adds a report action, over
                // the plain copy tip.
                if (info.getPurchased().isCanComplaint()) {
                    showWatchReportDialog(activity, info.getPurchased().getWechat(), userId);
                } else {
                    showWatchTip(activity, info.getPurchased().getWechat());
                }
                break;
            // Any other status is ignored, and no dialog appears.
            default:
                break;
        }
    }

    public static void showBuyWechatDialog(ComponentActivity activity, long userId, long price) {
        WechatTipDialog tipDialog = new WechatTipDialog(activity);
        tipDialog.setContent(StringFormatter.format(activity.getString(R.string.app_dialog_wechat_buy_content), price));
        tipDialog.setConfirmText(activity.getString(R.string.app_dialog_wechat_buy_confirm));
        // Confirm starts the purchase. The dialog is dismissed only when the purchase succeeds, so
        // it stays open after an error.
        tipDialog.setListener(dialog -> requestPurchase(userId, activity, dialog));
        tipDialog.show();
    }

    public static void showInviteDialog(ComponentActivity activity, long userId) {
        WechatTipDialog tipDialog = new WechatTipDialog(activity);
        tipDialog.setContent(activity.getString(R.string.app_dialog_wechat_invited_title));
        tipDialog.setConfirmText(activity.getString(R.string.app_dialog_wechat_invite_content));
        // This dialog also stays open until the invite request succeeds.
        tipDialog.setListener(dialog -> requestInvite(userId, activity, dialog));
        tipDialog.show();
    }

    public static void showInvitedDialog(ComponentActivity activity, long userId) {
        WechatInvitedDialog invitedDialog = new WechatInvitedDialog(activity);
        invitedDialog.setListener(dialog -> startChatFromInvite(activity, userId, dialog));
        invitedDialog.show();
    }

    /**
     * interactionTime, videoTime and price reach the dialog as they came from the NotPurchased
     * data.
     */
    public static void showVideoCallDialog(ComponentActivity activity, long userId, Integer interactionTime, int videoTime, long price) {
        WechatVideoCallDialog videoCallDialog = new WechatVideoCallDialog(activity, interactionTime, videoTime, price);
        videoCallDialog.setListener(dialog -> startChatFromVideoCall(activity, userId, dialog));
        videoCallDialog.show();
    }

    /**
     * Both chat entry points dismiss their dialog and then make the same chat call with fixed
     * arguments.
     */
    public static void startChatFromInvite(ComponentActivity activity, long userId, WechatInvitedDialog dialog) {
        dialog.dismiss();
        CallHelper.getInstance().chat(activity, activity, userId, 1, null);
    }

    public static void startChatFromVideoCall(ComponentActivity activity, long userId, WechatVideoCallDialog dialog) {
        dialog.dismiss();
        CallHelper.getInstance().chat(activity, activity, userId, 1, null);
    }

    /**
     * Uses the same loading bracket and lifecycle binding as requestWechatInfo. tipDialog is
     * carried through so the success handler can close it.
     */
    public static void requestInvite(long userId, ComponentActivity activity, WechatTipDialog tipDialog) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MainRepository.getInstance()
                .fetchInvite(userId)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.main())
                .doFinally(WechatDialogs::hideInviteLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ret -> onInviteSuccess(tipDialog, ret), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * ret is not inspected; reaching this handler at all counts as success.
     */
    public static void onInviteSuccess(WechatTipDialog tipDialog, ApiResult ret) throws Exception {
        tipDialog.dismiss();
        ServiceLocator.get(Logger.class).showShort(R.string.app_wechat_invite_success);
    }

    public static void hideInviteLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Follows the same pattern, and the purchase reply supplies the value shown next.
     */
    public static void requestPurchase(long userId, ComponentActivity activity, WechatTipDialog dialog) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MainRepository.getInstance()
                .fetchPurchase(userId)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.main())
                .doFinally(WechatDialogs::hidePurchaseLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ret -> onPurchaseSuccess(dialog, activity, userId, ret), ServiceLocator.get(Logger.class)::error);
    }

    public static void onPurchaseSuccess(WechatTipDialog tipDialog, ComponentActivity activity, long userId, PurchaseBean ret) throws Exception {
        tipDialog.dismiss();
        // Goes straight to the report dialog with the value from the purchase reply. A status-2
        // user who is allowed to complain gets the same view.
        showWatchReportDialog(activity, ret.getWechat(), userId);
    }

    public static void hidePurchaseLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Performs the same three steps as the report dialog's onReport.
     */
    public static void copyWechat(String wechat, WechatTipDialog tipDialog) {
        tipDialog.dismiss();
        ClipboardUtils.copyText(wechat);
        ServiceLocator.get(Logger.class).showShort(R.string.app_wechat_copy_success);
    }
}
