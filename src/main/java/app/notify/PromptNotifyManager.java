/*
 * Queues server prompt notifications and shows them one after another in a reused tip dialog on
 * the top activity. The gender filter drops prompts aimed at another gender before they are
 * queued; showNextPrompt then pops the head only when active and the top activity's dialog is not
 * already showing, and the dialog's dismiss listener calls it again to drain the queue. active is
 * switched on when MainActivity is created and off when LoginActivity is created.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.LoginManager;
import app.user2.SelfRepository;

import app.holder.LogoutEvent;

public class PromptNotifyManager implements Application.ActivityLifecycleCallbacks {

    @SuppressLint("StaticFieldLeak")
    public static PromptNotifyManager instance;

    /**
     * One dialog per activity, configured once and then reused with new content for each prompt.
     */
    public final WeakHashMap<Activity, CommonTipDialog> dialogs = new WeakHashMap<>();
    public final List<MoLiaoMQTTPromptNotify> pendingPrompts = new LinkedList<>();
    public boolean active;

    public PromptNotifyManager() {
        LoginManager.getInstance().getClient().register(this);
    }

    public static PromptNotifyManager getInstance() {
        if (instance == null) {
            instance = new PromptNotifyManager();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            setActive(true);
        } else if (activity instanceof LoginActivity) {
            setActive(false);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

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
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        pendingPrompts.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTPrompt(MoLiaoMQTTPromptNotify moLiaoMQTTPromptNotify) {
        // A missing data object counts as no gender target.
        Integer targetGender = moLiaoMQTTPromptNotify.getData() != null
                ? moLiaoMQTTPromptNotify.getData().getGender()
                : null;
        if (targetGender != null) {
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            // Dropped only when both a target gender and the current user are known and differ;
            // e.g. target 2 for a user of gender 1 is dropped, while a null target or no self user
            // lets it through.
            if (selfUser != null && !targetGender.equals(selfUser.getGender())) {
                return;
            }
        }
        pendingPrompts.add(moLiaoMQTTPromptNotify);
        showNextPrompt();
    }

    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        showNextPrompt();
    }

    public final void showNextPrompt() {
        if (!active || pendingPrompts.isEmpty()) {
            return;
        }

        Activity activity = ActivityUtils.getTopActivity();
        CommonTipDialog dialog = dialogs.get(activity);
        // While the dialog is visible the prompt stays queued; its dismissal calls showNextPrompt
        // again.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        MoLiaoMQTTPromptNotify prompt = pendingPrompts.remove(0);
        showPrompt(activity, prompt);
    }

    public final void showPrompt(@NonNull Activity activity, MoLiaoMQTTPromptNotify prompt) {
        if (prompt == null) {
            return;
        }

        CommonTipDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new CommonTipDialog(activity);
            dialog.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Listeners are attached only when the dialog is first built, since the same dialog is
            // reused afterwards.
            dialog.setOnDismissListener(this::onPromptDismissed);
            dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_known));
            dialog.setListener(myDialog -> myDialog.dismiss());
            dialogs.put(activity, dialog);
        }
        // Without data the dialog shows empty content rather than skipping the prompt.
        dialog.setContentText(prompt.getData() != null ? prompt.getData().getContent() : "");
        dialog.show();
    }

    private void onPromptDismissed(DialogInterface dialog) {
        showNextPrompt();
    }
}
