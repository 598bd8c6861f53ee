/*
 * Drives the recharge prompts shown when the user lacks money. A NotEnoughMoneyEvent, if auto-show
 * is enabled, starts showRechargeFlow, which either hands off to the limited-time offer helper or
 * picks between a discount dialog and a normal recharge dialog on the top activity. Choosing goods
 * in either dialog opens a channel dialog, and picking a channel runs the RxJava recharge; success
 * closes both dialogs and shows a toast, while one kind of payment error may show a VIP
 * introduction instead. The StartStopCallback is stopped before each recharge and started again
 * when the stream ends.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import schedulers.SchedulerProvider;

import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.evdarex.sliao.ui.mine.widget.RechargeChannelDialog;
import com.evdarex.sliao.ui.mine.widget.RechargeDialog;
import com.evdarex.sliao.ui.widget.VipIntroDialog;
import com.evdarex.sliao.util.LimitedTimeOfferHelper;
import com.evdarex.sliao.util.RechargeUtil;
import com.evdarex.sliao.util.UserSession;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.model2.ConfigItem;
import app.model2.VirtualGood;

import app.holder.NotEnoughMoneyEvent;

import app.inject.ServiceLocator;

import app.api.Logger;
import app.api.StartStopCallback;

@SuppressLint("StaticFieldLeak")
public class RechargeManager {
    
    @SuppressLint("StaticFieldLeak")
    public static RechargeManager instance;
    /**
     * When false, NotEnoughMoneyEvent is ignored; direct calls to showRechargeFlow still work.
     */
    public boolean autoShowEnabled = true;
    
    
    /**
     * Both maps hold at most one open dialog per activity; entries are removed on dismiss, so a
     * later event builds a fresh dialog.
     */
    public final WeakHashMap<Activity, DiscountRechargeDialog> discountDialogs = new WeakHashMap<>();
    public final WeakHashMap<Activity, RechargeDialog> rechargeDialogs = new WeakHashMap<>();
    
    public RechargeManager() {
        LoginManager.getInstance().getClient().register(this);
    }
    
    public static RechargeManager getInstance() {
        if (instance == null) {
            instance = new RechargeManager();
        }
        return instance;
    }
    
    /**
     * @param notEnoughMoneyEvent 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotEnoughMoney(NotEnoughMoneyEvent notEnoughMoneyEvent) {
        if (!autoShowEnabled) {
            return;
        }
        showRechargeFlow(notEnoughMoneyEvent.getOfferId());
    }
    
    
    public int retryCount = 0;
    
    /**
     * 显示充值流程（带限时优惠或充值选项对话框）
     */
    public void showRechargeFlow(Long offerId) {
        // With getDiamondNum() greater than getServerTime(), the offer helper is tried first and
        // given a callback that falls back to the recharge options; otherwise the options show
        // directly.
        if (SelfRepository.getInstance().getDiamondNum() > ConfigManager.getInstance().getServerTime()) {
            LimitedTimeOfferHelper.checkAndShowOffer(ActivityUtils.getTopActivity(), offerId, null, () -> retryShowOption(offerId));
        } else {
            showRechargeOption(offerId);
        }
    }
    
    private void retryShowOption(Long offerId) {
        showRechargeOption(offerId);
    }
    
    /**
     * 显示充值选项对话框（折扣充值或普通充值）
     */
    public void showRechargeOption(Long offerId) {
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Users who have charged before and are not VIP get the discount dialog; everyone else,
        // including when the self user is null, gets the normal one.
        if (user != null && user.getIsCharged() && !SelfRepository.getInstance().isVip()) {
            showDiscountRecharge(offerId);
        } else {
            showRechargeDialog(offerId);
        }
    }
    
    public void showDiscountRecharge(Long offerId) {
        Activity activity = ActivityUtils.getTopActivity();
        @SuppressLint("CheckResult") DiscountRechargeDialog dialog = discountDialogs.get(activity);
        // If this activity already has a discount dialog nothing happens, so repeated events do
        // not stack dialogs.
        if (dialog == null) {
            dialog = new DiscountRechargeDialog(activity, true);
            discountDialogs.put(activity, dialog);
            dialog.setOnDismissListener(dismissedDialog -> removeDiscountDialog(activity, dismissedDialog));
            dialog.setListener(new DiscountRechargeDialog.DiscountRechargeListener() {
                @Override
                public void onClose(@NonNull DiscountRechargeDialog dialog) {
                    dialog.dismiss();
                    // Closing the discount dialog still leads to the full recharge screen with the
                    // same offer id.
                    AppNavigator.getInstance().toRecharge(ActivityUtils.getTopActivity(), offerId);
                }
                
                @Override
                public void onRecharge(@NonNull DiscountRechargeDialog dialog, long goodsId) {
                    startRecharge(RechargeManager.this, goodsId, dialog, offerId);
                }
            });
            dialog.show();
        }
    }
    
    
    private void removeDiscountDialog(Activity activity, DialogInterface dialog) {
        discountDialogs.remove(activity);
    }
    
    // 显示充值对话框
    public void showRechargeDialog(Long offerId) {
        final Activity activity = ActivityUtils.getTopActivity();
        RechargeDialog rechargeDialog = rechargeDialogs.get(activity);
        // Same one-per-activity rule as the discount dialog: an open dialog makes this call a
        // no-op.
        if (rechargeDialog == null) {
            rechargeDialog = new RechargeDialog(activity);
            rechargeDialogs.put(activity, rechargeDialog);
            rechargeDialog.setOnDismissListener(dialog -> removeRechargeDialog(activity, dialog));
            rechargeDialog.setListener(new RechargeDialog.RechargeActionListener() {

                
                @Override
                public void onRecharge(RechargeDialog dialog, VirtualGood rechargeInfo) {
                    startRecharge(RechargeManager.this, rechargeInfo.getId(), dialog, offerId);
                }
                
                @Override
                public void onOtherCharge(RechargeDialog dialog) {
                    dialog.dismiss();
                    AppNavigator.getInstance().toRecharge(ActivityUtils.getTopActivity(), offerId);
                }
                
                @Override
                public void onCustomLink(RechargeDialog dialog) {
                    UserSession.getInstance().openCustomerService(ActivityUtils.getTopActivity(), null);
                }
    
            });
            rechargeDialog.show();
        }
    }

    
    public static void startRecharge(RechargeManager rechargeManager, long goodsId, Dialog dialog, Long offerId) {
        rechargeManager.showChannelDialog(goodsId, dialog, offerId);
    }
    
    public final void showChannelDialog(long goodsId, Dialog dialog, Long offerId) {
        RechargeChannelDialog rechargeChannelDialog = new RechargeChannelDialog(ActivityUtils.getTopActivity());
        // A one-slot array lets the channel listener store the recharge subscription and the
        // dismiss listener reach it, since lambdas can only capture effectively final locals.
        final Disposable[] disposables = {null};
        rechargeChannelDialog.setListener((channelDialog, channel) -> startCharge(disposables, goodsId, offerId, dialog, channelDialog, channel));
        rechargeChannelDialog.setOnDismissListener(dismissedDialog -> disposeCharge(disposables, dismissedDialog));
        rechargeChannelDialog.show();
    }
    
    private void startCharge(Disposable[] disposables, long goodsId, Long offerId, Dialog rechargeDialog, RechargeChannelDialog channelDialog, ConfigItem channel) {
        // Paired with onStart in onRechargeDone, which doFinally runs on success, error or
        // disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        disposables[0] = RechargeUtil.recharge(ActivityUtils.getTopActivity(), goodsId, channel, offerId)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> onRechargeDone(disposables)).subscribe(success -> onChargeSuccess(channelDialog, rechargeDialog, success), this::onChargeError);
    }
    
    public static void onRechargeDone(Disposable[] disposables) throws Exception {
        disposables[0] = null;
        ServiceLocator.get(StartStopCallback.class).onStart();
    }
    
    public static void onChargeSuccess(RechargeChannelDialog rechargeChannelDialog, Dialog rechargeDialog, Boolean success) throws Exception {
        rechargeChannelDialog.dismiss();
        // Dismissing the goods dialog also fires its dismiss listener, which removes it from its
        // map.
        rechargeDialog.dismiss();
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_recharge_success);
    }
    
    private void onChargeError(Throwable throwable) throws Exception {
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // The VIP intro is shown only for a PayException with result code 0 while the sync is
        // fresh, the user is not VIP and the self user's gender is 1; any other error is just
        // logged.
        if (throwable instanceof RechargeUtil.PayException && ((RechargeUtil.PayException) throwable).getResult().getCode() == 0
                && MainRepository.getInstance().isSyncFresh() && !SelfRepository.getInstance().isVip() && selfUser != null && selfUser.getGender() == 1) {
            showVipIntro();
        } else {
            ServiceLocator.get(Logger.class).error(throwable);
        }
    }
    
    public static void disposeCharge(Disposable[] disposables, DialogInterface dialog) {
        Disposable disposable = disposables[0];
        if (disposable != null) {
            // Dismissing the channel dialog mid-payment disposes the recharge, which still runs
            // doFinally and its onStart.
            disposable.dispose();
        }
    }
    
    public final void showVipIntro() {
        VipIntroDialog vipIntroDialog = new VipIntroDialog(ActivityUtils.getTopActivity());
        vipIntroDialog.setOnDismissListener(dialog -> onVipIntroDismiss(dialog));
        vipIntroDialog.setListener(new VipIntroDialog.VipIntroListener() {
            @Override
            public void onOpen(@NonNull VipIntroDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toMyVip(ActivityUtils.getTopActivity());
            }
            
            @Override
            public void onClose(@NonNull VipIntroDialog dialog) {
                // Close cancels rather than dismisses; either way the dismiss listener set above
                // runs.
                dialog.cancel();
            }
        });
        vipIntroDialog.show();
    }
    
    public static void onVipIntroDismiss(DialogInterface dialog) {
        VipIntroDialog vipIntroDialog = (VipIntroDialog) dialog;
        // Only with the don't-show box checked is the sync time marked.
        if (vipIntroDialog.isNotShowChecked()) {
            MainRepository.getInstance().markSyncTime();
        }
    }
    
    private void removeRechargeDialog(Activity activity, DialogInterface dialog) {
        rechargeDialogs.remove(activity);
    }
}
