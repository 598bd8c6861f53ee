/*
 * Drives the limited-time offer recharge flow through a chain of dialogs. checkAndShowOffer
 * fetches the offers and, on the main thread, either opens the offer dialog or runs onCanceled
 * when the list is empty. From the offer dialog the flow goes to a cancel-confirmation dialog or
 * to recharge channel selection. The offer dialog is passed down as progressDialog so later steps
 * can close it. A successful recharge, or an early stop taken by the diamond-count check, ends in
 * onConfirmed.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.ActivityUtils;
import io.reactivex.disposables.Disposable;
import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.api.Logger;
import app.api.StartStopCallback;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.model2.VirtualGood;
import app.navigation.AppNavigator;
import schedulers.SchedulerProvider;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserRepository;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.mine.widget.ConfirmCancelLimitedTimeOfferRechargeDialog;
import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;
import com.evdarex.sliao.ui.mine.widget.RechargeChannelDialog;
import com.evdarex.sliao.ui.widget.VipIntroDialog;
import com.xiayueapp.love.R;

import java.util.List;

/**
 * 限时优惠充值相关操作
 */
public class LimitedTimeOfferHelper {

    /**
     * The activity must implement LifecycleOwner, since it is cast to one to bind the subscription
     * to ON_DESTROY; a fetch error goes to Logger.error and runs neither callback.
     */
    public static void checkAndShowOffer(
            Activity activity,
            @Nullable Long excludeUserId,
            @Nullable Runnable onConfirmed,
            @Nullable Runnable onCanceled) {
        // Results move to the main thread before any dialog is built, and the subscription is
        // disposed when the activity is destroyed.
        UserRepository.getInstance().getLimitedTimeOffers()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(((LifecycleOwner) activity), Lifecycle.Event.ON_DESTROY)))
                .subscribe(virtualGoods -> handleOfferAvailability(activity, excludeUserId, onConfirmed, onCanceled, virtualGoods), ServiceLocator.get(Logger.class)::error);
    }

    // 根据是否有限时优惠商品决定展示限时优惠弹窗还是执行取消回调
    public static void handleOfferAvailability(Activity activity, @Nullable Long excludeUserId, @Nullable Runnable onConfirmed, @Nullable Runnable onCanceled, List<?> virtualGoods) throws Exception {
        // 有限时优惠，显示限时优惠充值对话框
        if (!virtualGoods.isEmpty()) {
            // Only emptiness is checked and virtualGoods must be non-null; the list is not handed
            // to the dialog, which supplies its own VirtualGood through the listener.
            showLimitedTimeOfferDialog(activity, excludeUserId, onConfirmed, onCanceled);
        } else {
            if (onCanceled != null) {
                onCanceled.run();
            }
        }
    }

    // 显示限时优惠充值弹窗，处理确认/充值/取消逻辑
    public static void showLimitedTimeOfferDialog(Activity activity, @Nullable Long excludeUserId, @Nullable Runnable onConfirmed, @Nullable Runnable onCanceled) {
        LimitedTimeOfferRechargeDialog dialog = new LimitedTimeOfferRechargeDialog(activity);
        dialog.setListener(new LimitedTimeOfferRechargeDialog.OfferActionListener() {
            @Override
            public void onConfirm(LimitedTimeOfferRechargeDialog dialog, VirtualGood good) {
                // When no good is given, or the same diamond-count check used on the recharge path
                // holds, the offer closes and onConfirmed runs; otherwise the offer dialog stays
                // open beneath the cancel-confirmation dialog.
                if (good == null || SelfRepository.getInstance().getDiamondNum() <= ConfigManager.getInstance().getServerTime()) {
                    dialog.dismiss();
                    if (onConfirmed != null) {
                        onConfirmed.run();
                    }
                } else {
                    // 显示确认取消限时优惠充值弹窗
                    showOfferConfirmation(activity, excludeUserId, onConfirmed, good, dialog);
                }
            }

            // good must be non-null here because its id is read; the offer dialog is handed on so
            // a successful recharge closes it too.
            @Override
            public void onRecharge(LimitedTimeOfferRechargeDialog dialog, VirtualGood good) {
                // 显示充值渠道选择弹窗
                showRechargeDialog(activity, excludeUserId, onConfirmed, good.getId(), dialog);
            }

            // This is the only offer-dialog action that closes it and runs onCanceled.
            @Override
            public void onEmpty(LimitedTimeOfferRechargeDialog dialog) {
                dialog.dismiss();
                if (onCanceled != null) {
                    onCanceled.run();
                }
            }
        });
        dialog.show();
    }

    // 显示充值渠道选择弹窗，处理支付与取消订阅
    public static void showRechargeDialog(Activity activity, @Nullable Long excludeUserId, @Nullable Runnable onConfirmed, long productId, Dialog progressDialog) {
        RechargeChannelDialog dialog = new RechargeChannelDialog(activity);
        // A one-element array lets the lambdas below store and clear the in-flight recharge
        // Disposable, since captured locals must be effectively final.
        Disposable[] subscription = new Disposable[]{null};
        dialog.setListener((d, channel) -> {

            // 充值渠道弹窗dismiss
            if (SelfRepository.getInstance().getDiamondNum() <= ConfigManager.getInstance().getServerTime()) {
                // Checked on every channel pick, before any payment starts: both dialogs close, a
                // countdown-ended toast shows and onConfirmed runs with no recharge.
                d.dismiss();
                progressDialog.dismiss();
                ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_limited_time_offer_recharge_countdown_end);
                if (onConfirmed != null) {
                    onConfirmed.run();
                }
                return;
            }

            // Paired with onStart in doFinally, so the start/stop callback is restored whether the
            // recharge succeeds, fails or is disposed.
            ServiceLocator.get(StartStopCallback.class).onStop();
            // The recharge runs against the current top activity rather than the activity
            // argument; excludeUserId is passed through unchanged.
            subscription[0] = RechargeUtil.recharge(ActivityUtils.getTopActivity(), productId, channel, excludeUserId)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(() -> {
                        // Clearing the holder leaves nothing for a later dismiss of the channel
                        // dialog to dispose.
                        subscription[0] = null;
                        ServiceLocator.get(StartStopCallback.class).onStart();
                    })
                    .subscribe(x -> {
                        // 充值渠道弹窗dismiss
                        d.dismiss();
                        // Both dialogs close only on success; the error branch leaves them open.
                        progressDialog.dismiss();
                        ServiceLocator.get(Logger.class).showShort(R.string.app_common_recharge_success);
                        if (onConfirmed != null) {
                            onConfirmed.run();
                        }
                    }, t -> {

                        TUser tUser = SelfRepository.getInstance().getSelfUser();

                        // A PayException with result code 0, when isSyncFresh() is true, the user
                        // is not VIP and has a gender value of 1, opens the VIP intro dialog; any
                        // other error goes to Logger.error, and so does a null self user.
                        if (t instanceof RechargeUtil.PayException && ((RechargeUtil.PayException) t).getResult().getCode() == 0
                                && MainRepository.getInstance().isSyncFresh() && !SelfRepository.getInstance().isVip() && tUser != null && tUser.getGender() == 1) {
                            showVipIntroDialog(activity);
                        } else {
                            ServiceLocator.get(Logger.class).error(t);
                        }
                    });
        });
        // Dismissing the channel dialog by any means disposes an unfinished recharge, and
        // doFinally then still runs onStart.
        dialog.setOnDismissListener(d -> {
            Disposable disposable = subscription[0];
            if (disposable != null) {
                disposable.dispose();
            }
        });
        dialog.show();
    }

    // 显示开通VIP引导弹窗，处理开通与关闭逻辑
    public static void showVipIntroDialog(Activity activity) {
        VipIntroDialog vipIntroDialog = new VipIntroDialog(activity);
        // When the not-show option is checked at dismissal, markSyncTime() is called; this also
        // fires after cancel() in onClose, because cancelling dismisses the dialog.
        vipIntroDialog.setOnDismissListener(dialog -> {
            if (((VipIntroDialog) dialog).isNotShowChecked()) {
                MainRepository.getInstance().markSyncTime();
            }
        });
        vipIntroDialog.setListener(new VipIntroDialog.VipIntroListener() {
            @Override
            public void onClose(VipIntroDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onOpen(VipIntroDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toMyVip(activity);
            }
        });
        vipIntroDialog.show();
    }

    // 显示限时优惠确认取消弹窗，处理取消后跳转充值
    public static void showConfirmCancelOffer(Activity activity, @Nullable Long excludeUserId, Runnable onConfirmed, VirtualGood virtualGood, Dialog progressDialog) {
        ConfirmCancelLimitedTimeOfferRechargeDialog dialog = new ConfirmCancelLimitedTimeOfferRechargeDialog(activity, virtualGood);
        dialog.setCallback(new ConfirmCancelLimitedTimeOfferRechargeDialog.ConfirmCancelCallback() {
            @Override
            public void onConfirm(ConfirmCancelLimitedTimeOfferRechargeDialog dialog) {
                // Confirming ends the flow: both dialogs close and onConfirmed runs with no
                // recharge.
                dialog.dismiss();
                progressDialog.dismiss();
                if (onConfirmed != null) {
                    onConfirmed.run();
                }
            }

            @Override
            public void onCancel(ConfirmCancelLimitedTimeOfferRechargeDialog dialog) {
                dialog.dismiss();
                // This dialog always closes first. The same diamond-count check as in
                // showRechargeDialog then either ends the flow with the countdown toast or opens
                // channel selection for this good, keeping the offer dialog as progressDialog.
                if (SelfRepository.getInstance().getDiamondNum() <= ConfigManager.getInstance().getServerTime()) {
                    progressDialog.dismiss();
                    ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_limited_time_offer_recharge_countdown_end);
                    if (onConfirmed != null) {
                        onConfirmed.run();
                    }
                } else {
                    // 显示充值弹窗
                    showRechargeDialog(activity, excludeUserId, onConfirmed, virtualGood.getId(), progressDialog);
                }
            }
        });
        dialog.show();
    }

    // 显示限时优惠确认取消弹窗
    public static void showOfferConfirmation(Activity activity, @Nullable Long excludeUserId, @Nullable Runnable onConfirmed, VirtualGood good, Dialog progressDialog) {
        showConfirmCancelOffer(activity, excludeUserId, onConfirmed, good, progressDialog);
    }

}
