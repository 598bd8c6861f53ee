/*
 * Queues level-change and charm-level-change notifications from the event clients and shows them
 * one at a time as level-up dialogs, but only while the main screen counts as visible. Showing is
 * gated by three pieces of state: the pending queue, the current dialog and the main-visible flag.
 * A new notification, a visibility change and a dialog dismissal each call showNextPending to try
 * the next item. Activity lifecycle callbacks set the visibility flag and close a dialog whose
 * owning activity is destroyed.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.widget.UserUpLevelDialog;
import com.evdarex.sliao.ui.verify.LoginActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.holder.LogoutEvent;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;

public class LevelUpDialogManager implements Application.ActivityLifecycleCallbacks {
    public static LevelUpDialogManager instance;

    /**
     * The instance is created on the first call. Construction registers it with both event
     * clients, so no notifications are received before then.
     */
    public static LevelUpDialogManager getInstance(){
        if (instance == null){
            instance = new LevelUpDialogManager();
        }
        return instance;
    }

    /**
     * FIFO queue that holds both notification types as Object; showNextPending tells them apart
     * with instanceof.
     */
    public final List<Object> pendingNotifies = new ArrayList<>();
    public UserUpLevelDialog dialog;
    public boolean mainVisible;

    public LevelUpDialogManager() {
        LoginManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
    }

    @SuppressWarnings({"unused"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event){
        // Drops queued notifications but leaves any dialog that is already showing.
        pendingNotifies.clear();
    }

    @SuppressWarnings({"unused"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelChanged(MoLiaoMQTTLevelChangedNotify notify){
        enqueue(notify);
    }

    @SuppressWarnings({"unused"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharmLevelChanged(MoLiaoMQTTCharmLevelChangedNotify notify){
        enqueue(notify);
    }

    public final void enqueue(Object notify){
        pendingNotifies.add(notify);
        showNextPending();
    }

    /**
     * Returns early on an unchanged value, so only real transitions retry the queue.
     */
    public final void setMainVisible(boolean mainVisible) {
        if (this.mainVisible == mainVisible){
            return;
        }
        this.mainVisible = mainVisible;
        showNextPending();
    }

    public final void showNextPending(){
        // Nothing is shown while the main screen is hidden or a dialog is open; queued items wait
        // for the next trigger.
        if (!mainVisible || dialog != null || pendingNotifies.isEmpty()){
            return;
        }
        // The item is removed before its config and the self user are checked. A notification with
        // no matching level config or no self user is therefore dropped, not retried, and nothing
        // further is shown until the next trigger.
        Object notify = pendingNotifies.remove(0);
        if (notify instanceof MoLiaoMQTTLevelChangedNotify){
            ConfigsBean.ExpBean levelConfig = ConfigManager.getInstance().getCachedLevelConfig().getLevelConfig(((MoLiaoMQTTLevelChangedNotify) notify).getData().getLevel());
            if (levelConfig != null){
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null){
                    // Type 0 marks a level dialog here, and type 1 marks a charm-level dialog
                    // below.
                    showUpLevelDialog(0, user, levelConfig.getLevel(), levelConfig.getTitle());
                }
            }
        } else if (notify instanceof MoLiaoMQTTCharmLevelChangedNotify){
            com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean levelConfig = ConfigManager.getInstance().getCachedConfigs().getLevelConfig(((MoLiaoMQTTCharmLevelChangedNotify) notify).getData().getCharmLevel());
            if (levelConfig != null){
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null){
                    // Gender 0 takes the woman title; any other gender value takes the default
                    // title.
                    showUpLevelDialog(1, user, levelConfig.getLevel(), user.getGender() == 0 ? levelConfig.getWomanTitle() : levelConfig.getTitle());
                }
            }
        }
    }

    public final void showUpLevelDialog(int type, TUser user, int level, String title){
        // The dialog is attached to whatever activity is on top at this moment.
        Activity activity = ActivityUtils.getTopActivity();
        dialog = new UserUpLevelDialog(activity, type, user, level, title);
        // A dialog has no owner unless set, and onActivityDestroyed finds the dialog by it.
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(this::onDialogDismissed);
        dialog.show();
    }

    /**
     * Clearing the field first lets showNextPending pass its dialog check and show the next queued
     * item.
     */
    private void onDialogDismissed(DialogInterface dialog){
        this.dialog = null;
        showNextPending();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starting MainActivity enables showing and starting LoginActivity disables it; other
        // activities leave the flag unchanged.
        if (activity instanceof MainActivity) {
            setMainVisible(true);
        } else if (activity instanceof LoginActivity) {
            setMainVisible(false);
        }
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
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            // The listener is removed before dismissing, so onDialogDismissed does not run and pop
            // the next item during destruction. Queued items wait for the next trigger.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }

}
