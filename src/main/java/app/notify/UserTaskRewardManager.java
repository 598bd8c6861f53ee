/*
 * Queues completed user tasks and shows their rewards one at a time, each as a claim dialog
 * followed by a result dialog. Tasks arrive as TaskCompletedInfo events and wait in pendingRewards
 * in arrival order. showNextReward takes the head only when the main screen has been reached, the
 * app is in the foreground, the activity is a BaseActivity and that activity has no reward dialog
 * open. Dismissing a result dialog or cancelling a claim dialog calls showNextReward on the top
 * activity, which moves the queue along.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import app.holder.LogoutEvent;
import app.task.TaskCompletedInfo;
import app.user2.LoginManager;
import app.user2.MainRepository;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardSuccessfulDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.uikit.activity.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

public class UserTaskRewardManager implements Application.ActivityLifecycleCallbacks {
    public static UserTaskRewardManager instance;
    /**
     * Both maps are keyed weakly by activity and emptied by the dialogs' own dismiss listeners, so
     * hasRewardDialog turns false once a dialog closes.
     */
    public final WeakHashMap<Activity, UserTaskObtainRewardDialog> rewardDialogs = new WeakHashMap<>();
    public final WeakHashMap<Activity, UserTaskObtainRewardSuccessfulDialog> rewardResultDialogs = new WeakHashMap<>();
    public final List<TaskCompletedInfo> pendingRewards = new LinkedList<>();

    /**
     * Set true when MainActivity starts and false when LoginActivity starts; other starts leave it
     * unchanged.
     */
    public boolean mainVisible;

    public UserTaskRewardManager() {
        LoginManager.getInstance().getClient()
                .register(this);
        MainRepository.getInstance().getClient()
                .register(this);
    }

    public static UserTaskRewardManager getInstance() {
        if (instance == null) {
            instance = new UserTaskRewardManager();
        }
        return instance;
    }

    public final void showNextReward(Activity activity) {
        // Example: two rewards arrive while LoginActivity is on top, so both wait. When
        // MainActivity starts, the first is shown; the second appears only after the first one's
        // result dialog is dismissed.
        if (!pendingRewards.isEmpty() && mainVisible && AppUtils.isAppForeground() && (activity instanceof BaseActivity)) {
            if (!hasRewardDialog(activity)) {
                showRewardDialog(activity, pendingRewards.remove(0));
            }
        }
    }

    public final void dismissRewardDialogs(Activity activity) {
        UserTaskObtainRewardDialog rewardDialog = rewardDialogs.get(activity);
        if (rewardDialog != null) {
            rewardDialog.dismiss();
        }
        UserTaskObtainRewardSuccessfulDialog resultDialog = rewardResultDialogs.get(activity);
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }

    public final boolean hasRewardDialog(Activity activity) {
        return rewardDialogs.get(activity) != null || rewardResultDialogs.get(activity) != null;
    }

    public final void showRewardDialog(Activity activity, TaskCompletedInfo reward) {
        UserTaskObtainRewardDialog rewardDialog = new UserTaskObtainRewardDialog(
                activity,
                false,
                reward.getTitle(),
                reward.getMessage(),
                null
        );
        rewardDialog.setRewardCallback((dialog, rewardType, rewardDiamond) -> onRewardClaimed(activity, reward, dialog, rewardType, rewardDiamond));
        rewardDialog.setOnCancelListener(dialog -> onRewardCancelled(dialog));
        // The dismiss listener is what removes the map entry, so claiming and cancelling both free
        // the activity for the next reward.
        rewardDialog.setOnDismissListener(dialog -> onRewardDialogDismissed(activity, dialog));
        rewardDialogs.put(activity, rewardDialog);
        rewardDialog.show();
    }

    public final void showRewardResultDialog(Activity activity, int reward, double diamond) {
        UserTaskObtainRewardSuccessfulDialog resultDialog = new UserTaskObtainRewardSuccessfulDialog(
                activity,
                reward,
                diamond
        );
        resultDialog.setOnDismissListener(dialog -> onRewardResultDismissed(activity, dialog));
        rewardResultDialogs.put(activity, resultDialog);
        resultDialog.show();
    }

    private void onRewardClaimed(Activity activity, TaskCompletedInfo reward, UserTaskObtainRewardDialog dialog, int rewardType, double rewardDiamond) {
        dialog.dismiss();

        // The result dialog is built from the queued reward's ID and number and is registered
        // under the same activity.
        showRewardResultDialog(activity, reward.getRewardId(), reward.getRewardNum());
    }

    private void onRewardCancelled(DialogInterface dialog) {
        showNextReward(ActivityUtils.getTopActivity());
    }

    private void onRewardDialogDismissed(Activity activity, DialogInterface dialog) {
        rewardDialogs.remove(activity);
    }

    private void onRewardResultDismissed(Activity activity, DialogInterface dialog) {
        rewardResultDialogs.remove(activity);

        // Advances on the top activity, which may differ from the one the dialog was on.
        showNextReward(ActivityUtils.getTopActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserTaskCompleted(TaskCompletedInfo reward) {
        pendingRewards.add(reward);
        // Enqueued first, so a reward that cannot be shown now waits for a later start or
        // dismissal.
        showNextReward(ActivityUtils.getTopActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Logout empties the queue but closes dialogs only on the top activity.
        pendingRewards.clear();
        dismissRewardDialogs(ActivityUtils.getTopActivity());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            mainVisible = true;
        } else if (activity instanceof LoginActivity) {
            mainVisible = false;
        }
        // Every activity start retries the queue, so rewards held back in the background or on
        // another screen appear on return.
        showNextReward(activity);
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A stopped screen keeps its reward dialog until it comes back; one that is destroyed
        // takes it away. Plain dismiss() does not fire the cancel listener, so this does not
        // advance the queue.
        if (activity instanceof BaseActivity) {
            dismissRewardDialogs(activity);
        }
    }
}
