package com.evdarex.sliao.util;

import io.reactivex.Single;
import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RandomVideoMatchUserBean;
import com.evdarex.sliao.ui.main.ExitDiscountRechargeDialog;
import com.evdarex.sliao.ui.main.ExitFirstRechargeDialog;
import com.evdarex.sliao.ui.main.ExitIntimacyDialog;
import com.evdarex.sliao.ui.main.ExitTaskDialog;
import com.evdarex.sliao.ui.main.ExitUnreadDialog;
import com.evdarex.sliao.ui.main.ExitUserDialog;
import com.xiayueapp.love.R;

import app.api.Logger;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.model2.ChatMessage;
import app.navigation.AppNavigator;
import app.notify.RechargeManager;
import schedulers.SchedulerProvider;
import task.UserTaskList;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * 退出对话框相关操作
 */
public class ExitDialogHelper {

    /**
     * Created lazily on the first getInstance call and kept for the process, so lastBackPressTime
     * carries over between activities.
     */
    public static ExitDialogHelper instance;
    /**
     * Starting at zero means the first back press always takes the "press again" branch, since the
     * current time is far more than 2000 ms past it.
     */
    public long lastBackPressTime = 0;

    public static ExitDialogHelper getInstance() {
        if (instance == null) instance = new ExitDialogHelper();
        return instance;
    }

    /**
     * 处理退出请求
     */
    public void onExitRequested(ComponentActivity activity) {
        // Dialogs are tried in a fixed order and the first match wins. Each branch returns, so
        // only one dialog shows per back press.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();

        // 无用户信息或性别为2时直接退到后台
        if (selfUser == null || selfUser.getGender() == 2) {
            activity.moveTaskToBack(true);
            return;
        }

        // Gender 0 checks, in order: unfinished withdraw statuses, new intimacy notices, an unread
        // conversation from a gender-1 sender with type above 0, and last the double-press exit.
        // Every gender other than 0 and 2 takes the coin branch below.
        if (selfUser.getGender() == 0) {
            UserTaskList statusCounts = MainRepository.getInstance().getUserTaskList();
            if (!WithdrawUtils.isAllStatusTwo(statusCounts)) {
                // The first element of the computed totals is the amount shown in the task dialog.
                showTaskExitDialog(activity, WithdrawUtils.computeWithdrawTotals(statusCounts).first);
                return;
            }

            // 有新的亲密度
            boolean haveNewIntimacy = MainRepository.getInstance()
                    .getLocalNotices()
                    .stream()
                    .anyMatch(notice -> notice.getSender() != null && notice.getSender().hasNewIntimacy());
            if (haveNewIntimacy) {
                showIntimacyExitDialog(activity);
                return;
            }

            // 查找第一个符合条件的会话用户
            Long uid = MainRepository.getInstance()
                    .getPendingList()
                    .stream()
                    .filter(message -> message.getSender() != null && message.getSender().getUser().getGender() == 1 && message.getType() > 0)
                    .findFirst()
                    .map(message -> message.getSender().getUser().getUserId())
                    .orElse(null);
            if (uid != null) {
                showUnreadExitDialog(activity, uid);
                return;
            }

            handleBackPress(activity);
        } else {
            Single<Long> observable;

            // 虚拟币大于50时
            if (SelfRepository.getInstance().getCoinNum() > 50) {
                observable = MainRepository.getInstance()
                        .fetchRandomMatchUser()
                        .timeout(300, TimeUnit.MILLISECONDS)
                        .map(ExitDialogHelper::extractUserId);
            } else {
                observable = Single.error(new Exception());
            }

            observable.observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe(uid -> showMatchUserExitDialog(activity, uid),
                            throwable -> handleExitFallback(activity, selfUser, throwable));
        }
    }


    // 从随机匹配用户响应中提取用户ID
    public static Long extractUserId(RandomVideoMatchUserBean matchUser) throws Exception {
        // A match response without a user id becomes an error, so the flow falls back instead of
        // opening a dialog for no user.
        if (matchUser.getUserId() == null) {
            throw new Exception();
        }
        return matchUser.getUserId();
    }

    // 显示匹配用户退出对话框
    private void showMatchUserExitDialog(ComponentActivity activity, Long uid) throws Exception {
        showUserExitDialog(activity, 0, uid);
    }

    // 处理退出失败的兜底情况（兜底逻辑）
    private void handleExitFallback(ComponentActivity activity, TUser tUser, Throwable error) throws Exception {
        // This runs for any error, including a failed match fetch or a missing user id. The
        // pending list is scanned only when the unread count is positive, and here the sender must
        // be gender 0, unlike the gender-1 search above.
        Long targetUserId = null;

        long unreadCount = MainRepository.getInstance().getUnreadCount();
        if (unreadCount > 0) {
            Iterator<ChatMessage> iterator = MainRepository.getInstance().getPendingList().iterator();

            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if (chatMessage.getType() > 0
                        && chatMessage.getSender() != null
                        && chatMessage.getSender().getUser().getGender() == 0) {

                    // 获取TA的ID
                    targetUserId = chatMessage.getSender().getUser().getUserId();
                    break;
                }
            }
        }

        // When no sender matches, non-VIP users get a recharge dialog chosen by whether they have
        // charged before. VIP users get the double-press exit.
        if (targetUserId != null) {
            showUserExitDialog(activity, 1, targetUserId);
        } else {
            // 不是会员
            if (!SelfRepository.getInstance().isVip()) {
                // 是否充值过
                if (tUser.getIsCharged()) {
                    // 充值过
                    showDiscountRechargeExitDialog(activity);
                } else {
                    // 没充值过
                    showFirstRechargeExitDialog(activity);
                }
            } else {
                handleBackPress(activity);
            }
        }
    }


    // 处理两次返回事件，退到后台
    public final void handleBackPress(Activity activity) {
        // Example: a press at 10000 ms records the time and shows the hint. A second press at
        // 11500 ms is within 2000 ms and moves the task to the back. A gap of exactly 2000 ms also
        // counts as the second press.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_again_back);
        } else {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * Confirm opens the discount recharge and keeps the app in front. Cancel leaves the app.
     */
    public final void showDiscountRechargeExitDialog(ComponentActivity activity) {
        ExitDiscountRechargeDialog dialog = new ExitDiscountRechargeDialog(activity);
        dialog.setListener(new ExitDiscountRechargeDialog.DiscountRechargeListener() {
            @Override
            public void onConfirm(ExitDiscountRechargeDialog dialog) {
                dialog.dismiss();
                RechargeManager.getInstance().showDiscountRecharge(null);
            }

            @Override
            public void onCancel(ExitDiscountRechargeDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }
        });
        dialog.show();
    }

    /**
     * The roles are the reverse of the discount dialog: confirm leaves the app, and cancel opens
     * the recharge dialog.
     */
    public final void showFirstRechargeExitDialog(ComponentActivity activity) {
        ExitFirstRechargeDialog dialog = new ExitFirstRechargeDialog(activity);
        dialog.setListener(new ExitFirstRechargeDialog.FirstRechargeListener() {
            @Override
            public void onConfirm(ExitFirstRechargeDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }

            @Override
            public void onCancel(ExitFirstRechargeDialog dialog) {
                dialog.dismiss();
                RechargeManager.getInstance().showRechargeDialog(null);
            }
        });
        dialog.show();
    }

    public final void showIntimacyExitDialog(Activity activity) {
        ExitIntimacyDialog dialog = new ExitIntimacyDialog(activity);
        dialog.setListener(new ExitIntimacyDialog.IntimacyListener() {
            @Override
            public void onConfirm(ExitIntimacyDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toMainWithTab(activity, 2, 1);
            }

            @Override
            public void onCancel(ExitIntimacyDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }
        });
        dialog.show();
    }

    /**
     * Confirm leaves the app. Cancel opens the user task page.
     */
    public final void showTaskExitDialog(Activity activity, double withdrawnAmount) {
        ExitTaskDialog dialog = new ExitTaskDialog(activity, withdrawnAmount);
        dialog.setListener(new ExitTaskDialog.TaskListener() {
            @Override
            public void onConfirm(ExitTaskDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }

            @Override
            public void onCancel(ExitTaskDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toUserTask(activity);
            }
        });
        dialog.show();
    }

    /**
     * A click on the avatar opens the user's home page without dismissing the dialog.
     */
    public final void showUnreadExitDialog(Activity activity, long uid) {
        ExitUnreadDialog dialog = new ExitUnreadDialog(activity, uid);
        dialog.setListener(new ExitUnreadDialog.UnreadListener() {
            @Override
            public void onConfirm(ExitUnreadDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }

            @Override
            public void onCancel(ExitUnreadDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toPrivateChat(activity, uid, false);
            }

            @Override
            public void onAvatarClick(ExitUnreadDialog dialog) {
                AppNavigator.getInstance().openUserHome(activity, uid);
            }
        });
        dialog.show();
    }

    /**
     * @param type 0-随机匹配的用户   1-会话列表中的用户
     */
    public final void showUserExitDialog(ComponentActivity activity, int type, long uid) {
        // Here a click on the avatar dismisses the dialog and leaves the app, while cancel opens
        // the home page without dismissing. Confirm starts a call through CallHelper for type 0
        // and opens private chat for any other type.
        ExitUserDialog dialog = new ExitUserDialog(activity, type, uid);
        dialog.setListener(new ExitUserDialog.UserListener() {
            @Override
            public void onAvatarClick(ExitUserDialog dialog) {
                dialog.dismiss();
                activity.moveTaskToBack(true);
            }

            @Override
            public void onCancel(ExitUserDialog dialog) {
                AppNavigator.getInstance().openUserHome(activity, uid);
            }

            @Override
            public void onConfirm(ExitUserDialog dialog) {
                dialog.dismiss();
                if (type == 0) {
                    CallHelper.getInstance().chat(activity, activity, uid, 2, null);
                } else {
                    AppNavigator.getInstance().toPrivateChat(activity, uid, false);
                }
            }
        });
        dialog.show();
    }


}
