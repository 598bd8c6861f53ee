/*
 * Queues invitation reward notifications and shows them one at a time, in arrival order, as a
 * reward dialog on the top activity. Nothing is shown unless active is true, which MainActivity
 * starting sets and LoginActivity starting clears. currentDialog acts as a lock: showNextReward
 * does nothing while it is set, and dismissal or the destruction of the dialog's activity clears
 * it, with dismissal also pulling the next reward. Example: rewards a, b, c arrive while inactive;
 * MainActivity starts and a shows, dismissing a shows b, then c.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagSuccessDialog;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.LoginManager;
import app.user2.MainRepository;

import app.holder.LogoutEvent;

public class InvitationRewardManager implements Application.ActivityLifecycleCallbacks {

    @SuppressLint("StaticFieldLeak")
    public static InvitationRewardManager instance;
    /**
     * FIFO queue of rewards not yet shown; the head is removed just before its dialog is built,
     * and logout empties it without closing a dialog already open.
     */
    public final List<MoLiaoMQTTInvitationRewardNotify> pendingRewards = new ArrayList<>();
    public boolean active;
    public ExchangeCardGiftBagSuccessDialog currentDialog;
    /**
     * The activity the current reward dialog was built on.
     */
    private Activity dialogActivity;

    public InvitationRewardManager() {
        LoginManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
    }

    public static InvitationRewardManager getInstance() {
        if (instance == null) {
            instance = new InvitationRewardManager();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            setActive(true);
        } else if (activity instanceof LoginActivity) {
            setActive(false);
        }
        // Runs on every activity start, after the active check, so queued rewards get another
        // chance whenever any screen starts; while a dialog is open it returns at once.
        showNextReward();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A dialog whose activity is gone never reports a dismiss, so release the queue here.
        if (currentDialog != null && activity == dialogActivity) {
            currentDialog = null;
            dialogActivity = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        pendingRewards.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTInvitationReward(MoLiaoMQTTInvitationRewardNotify moLiaoMQTTInvitationRewardNotify) {
        enqueueReward(moLiaoMQTTInvitationRewardNotify);
    }

    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        showNextReward();
    }

    public final void enqueueReward(MoLiaoMQTTInvitationRewardNotify moLiaoMQTTInvitationRewardNotify) {
        pendingRewards.add(moLiaoMQTTInvitationRewardNotify);
        showNextReward();
    }

    public final void showNextReward() {
        // Any one of three conditions defers showing: inactive, a dialog already open, or nothing
        // queued.
        if (!active || currentDialog != null || pendingRewards.isEmpty()) {
            return;
        }

        MoLiaoMQTTInvitationRewardNotify reward = pendingRewards.remove(0);
        showReward(reward);
    }

    public final void showReward(MoLiaoMQTTInvitationRewardNotify reward) {
        dialogActivity = ActivityUtils.getTopActivity();
        // The content is the app string resource formatted with the reward amount from the
        // notification data.
        currentDialog = new ExchangeCardGiftBagSuccessDialog(
                dialogActivity,
                Utils.getApp().getString(R.string.app_dialog_invitation_reward_title),
                StringFormatter.format(Utils.getApp().getString(R.string.app_dialog_invitation_reward_content), reward.getData().getAmount()));
        currentDialog.setOnDismissListener(this::onRewardDismissed);
        currentDialog.show();
    }

    private void onRewardDismissed(DialogInterface dialog) {
        // Clearing the lock before showNextReward is what lets the next queued reward appear.
        currentDialog = null;
        dialogActivity = null;
        showNextReward();
    }
}
