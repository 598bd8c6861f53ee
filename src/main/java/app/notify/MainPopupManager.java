/*
 * Runs a fixed sequence of popups when a MainActivity instance first starts: a newcomer gift bag,
 * a sign-in prompt, then a limited-time offer check. onActivityStarted builds a StepQueue for that
 * activity with the three steps in that order and starts it; each step signals its end by running
 * the onComplete it was given, whether it showed a dialog, skipped, or failed. Queues are
 * remembered per activity instance, so a later start of the same instance does not run the
 * sequence again, while a new MainActivity instance gets its own. Network calls observe on the
 * main thread and are auto-disposed on activity destroy.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.evdarex.sliao.util.LimitedTimeOfferHelper;

import java.util.WeakHashMap;

import result.ApiResult;

import app.task.GiftBagInfo;

import mf.StepQueue;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.model2.MemberListResult;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

/**
 * 主页面弹窗管理器，负责主页面启动时按顺序展示新用户礼包、签到与余额检查弹窗。
 */
public class MainPopupManager implements Application.ActivityLifecycleCallbacks {

    public static MainPopupManager instance;
    /**
     * Weak keys mean the entry for a MainActivity is dropped once that activity is
     * garbage-collected.
     */
    public final WeakHashMap<Activity, StepQueue> stepsByActivity = new WeakHashMap<>();

    public MainPopupManager() {
    }

    public static MainPopupManager getInstance() {
        if (instance == null) {
            instance = new MainPopupManager();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        // A stop and restart of the same activity finds its queue here and skips rebuilding, so
        // the popups appear once per instance.
        if (stepsByActivity.get(activity) != null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        StepQueue queue = new StepQueue();
        stepsByActivity.put(activity, queue);
        queue.add(new GiftBagStep(mainActivity));
        queue.add(new SignInStep(mainActivity));
        queue.add(new BalanceCheckStep(mainActivity));
        queue.start();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * 签到步骤。
     */
    public static class SignInStep implements StepQueue.Step {

        public final ComponentActivity activity;
        /**
         * Holds the completion callback so dialog listeners, which run later, can finish the step.
         */
        public Runnable pendingAction;

        public SignInStep(@NonNull ComponentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void execute(@NonNull Runnable onComplete) {
            this.pendingAction = onComplete;
            // If the popup is not due, the step ends with no request.
            if (!MainRepository.getInstance().isSignInPopupDue()) {
                onComplete.run();
                return;
            }

            MainRepository.getInstance().fetchSignInInfo()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(memberListResult -> handleSignInStatus(onComplete, memberListResult),
                            throwable -> onSignInError(onComplete, throwable));
        }

        private void handleSignInStatus(@NonNull Runnable onComplete, @NonNull MemberListResult memberListResult) throws Exception {
            // Skips the dialog when sign-in is not visible, the total has reached 7 or more, or it
            // is locked; e.g. total 7 skips, while total 6, visible and unlocked shows it.
            if (!memberListResult.getVisible() || memberListResult.getTotal() >= 7 || memberListResult.getLocked()) {
                onComplete.run();
                return;
            }
            showSignIn();
        }

        public final void showSignIn() {
            // The popup is marked as shown before the dialog opens, so it counts even if the user
            // cancels.
            MainRepository.getInstance().markSignInPopupShown();
            UserSignInDialog dialog = new UserSignInDialog(activity);
            // A successful sign-in leads to the success dialog and does not finish the step; only
            // the cancel paths or the success dialog's close end it.
            dialog.setSignInListener(this::showSignInSuccess);
            dialog.setOnCancelListener(d -> onSignInCancel(d));
            dialog.show();
        }

        private void onSignInCancel(DialogInterface d) {
            pendingAction.run();
        }

        public final void showSignInSuccess(@NonNull String rewardValue) {
            UserSignSuccessDialog dialog = new UserSignSuccessDialog(activity, rewardValue);
            dialog.setListener(d -> onSignInRewardClosed(d));
            dialog.setOnCancelListener(d -> onSignSuccessCancel(d));
            dialog.show();
        }

        private void onSignSuccessCancel(DialogInterface d) {
            pendingAction.run();
        }

        private void onSignInRewardClosed(@NonNull UserSignSuccessDialog dialog) {
            // Closing the reward dialog through its listener opens the user task screen and then
            // lets the queue move on.
            AppNavigator.getInstance().toUserTask(activity);
            pendingAction.run();
        }

        public static void onSignInError(@NonNull Runnable onComplete, @Nullable Throwable throwable) throws Exception {
            // The error is logged and the step still completes, so later steps are not blocked by
            // a failed request.
            ServiceLocator.get(Logger.class).error(throwable);
            onComplete.run();
        }
    }

    /**
     * 新用户礼包领取步骤。
     */
    public static class GiftBagStep implements StepQueue.Step {

        public final ComponentActivity activity;
        public Runnable pendingAction;

        public GiftBagStep(@NonNull ComponentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void execute(@NonNull Runnable onComplete) {
            this.pendingAction = onComplete;
            MainRepository.getInstance().fetchNewcomerGiftBag()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> handleGiftBagResult(onComplete, result),
                            throwable -> onGiftBagError(onComplete, throwable));
        }

        private void handleGiftBagResult(@NonNull Runnable onComplete, @NonNull ApiResult<GiftBagInfo> apiResult) throws Exception {
            // An unsuccessful result, an unavailable bag or one already claimed all finish the
            // step with no dialog.
            if (!apiResult.isSuccess()) {
                onComplete.run();
                return;
            }
            GiftBagInfo giftBagInfo = apiResult.getData();
            if (!giftBagInfo.isAvailable() || giftBagInfo.isClaimed()) {
                onComplete.run();
                return;
            }
            showGiftBag(giftBagInfo.getType(), giftBagInfo.getAmount());
        }

        public final void showGiftBag(int type, double amount) {
            NewUserGiftBagDialog dialog = new NewUserGiftBagDialog(activity, type, amount);
            // Uses the dismiss listener, so any way the dialog closes finishes the step.
            dialog.setOnDismissListener(d -> onGiftBagDismiss(d));
            dialog.show();
        }

        private void onGiftBagDismiss(DialogInterface d) {
            pendingAction.run();
        }

        public static void onGiftBagError(@NonNull Runnable onComplete, @Nullable Throwable throwable) throws Exception {
            ServiceLocator.get(Logger.class).error(throwable);
            onComplete.run();
        }
    }

    /**
     * 余额检查步骤（限时优惠）。
     */
    public static class BalanceCheckStep implements StepQueue.Step {

        public final ComponentActivity activity;

        public BalanceCheckStep(@NonNull ComponentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void execute(@NonNull Runnable onComplete) {
            // The offer check runs only when getDiamondNum() is greater than getServerTime(); then
            // onComplete is handed to LimitedTimeOfferHelper instead of being run here.
            if (SelfRepository.getInstance().getDiamondNum() > ConfigManager.getInstance().getServerTime()) {
                LimitedTimeOfferHelper.checkAndShowOffer(activity, null, onComplete, null);
            } else {
                onComplete.run();
            }
        }
    }
}
