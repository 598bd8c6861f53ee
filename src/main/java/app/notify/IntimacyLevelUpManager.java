/*
 * Shows an intimacy level-up dialog for the latest stats received by event, but only while the
 * main flow is active and an activity is resumed. Activity callbacks drive the active flag (on
 * when MainActivity starts, off when LoginActivity starts), retry delivery on resume and dismiss
 * the dialog on pause, while pendingIntimacy holds at most one undelivered StatsBean. Both
 * delivery paths clear the pending value before showing, so each stats object is shown once.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog;
import com.evdarex.sliao.ui.verify.LoginActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import bean.StatsBean;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.LoginManager;
import app.user2.UserInfoRepository;

import app.holder.IntimacyLevelUpEvent;
import app.holder.LogoutEvent;

public class IntimacyLevelUpManager implements Application.ActivityLifecycleCallbacks {
    
    @SuppressLint("StaticFieldLeak")
    public static IntimacyLevelUpManager instance;
    
    /**
     * Keyed weakly by activity, so an entry goes away once its activity is garbage-collected; one
     * dialog per activity is built and then reused.
     */
    public final WeakHashMap<Activity, IntimacyLevelUpDialog> dialogs = new WeakHashMap<>();
    
    public boolean active;
    /**
     * Only the most recent level-up is kept: a second event before delivery overwrites the first,
     * and a logout drops it.
     */
    public StatsBean pendingIntimacy;
    
    public IntimacyLevelUpManager() {
        // Registers with both clients so the @Subscribe handlers below receive logout and level-up
        // events.
        LoginManager.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
    }
    
    public static IntimacyLevelUpManager getInstance() {
        if (instance == null) {
            instance = new IntimacyLevelUpManager();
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
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        // Retried on every resume, so stats that arrived while nothing was resumed show once an
        // activity is. The lifecycle here is still STARTED, so the resuming activity is used
        // directly.
        if (active && pendingIntimacy != null && activity instanceof ComponentActivity) {
            StatsBean intimacy = pendingIntimacy;
            pendingIntimacy = null;
            showDialog(activity, intimacy);
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        // Dismisses this activity's cached dialog if there is one; the stats are not put back, so
        // a dialog closed this way is not shown again.
        dismissDialog(activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle bundle) {
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        pendingIntimacy = null;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyLevelUp(IntimacyLevelUpEvent intimacyLevelUpEvent) {
        // Replaces any stats still waiting, then tries to show them at once; if that fails they
        // wait for setActive(true) or the next resume.
        pendingIntimacy = intimacyLevelUpEvent.getStats();
        showPendingDialog();
    }
    
    public final void setActive(boolean active) {
        // Repeated calls with the same value do nothing, so starting MainActivity a second time
        // triggers no extra delivery attempt.
        if (this.active == active) {
            return;
        }
        this.active = active;
        showPendingDialog();
    }
    
    public final void showPendingDialog() {
        if (!active) {
            return;
        }
        if (pendingIntimacy == null) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        // The top activity must be a ComponentActivity at least RESUMED; otherwise the stats stay
        // pending.
        if (!(activity instanceof ComponentActivity)
                || !((ComponentActivity) activity)
                .getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        StatsBean intimacy = pendingIntimacy;
        pendingIntimacy = null;
        showDialog(activity, intimacy);
    }
    
    public final void showDialog(@NonNull Activity activity,
                            StatsBean stats) {
        IntimacyLevelUpDialog dialog = dialogs.get(activity);
        // An existing dialog for this activity is given the new data instead of a second dialog
        // being built.
        if (dialog != null) {
            dialog.updateData(stats);
        } else {
            dialog = new IntimacyLevelUpDialog(activity, stats);
            dialogs.put(activity, dialog);
        }
        dialog.show();
    }
    
    public final void dismissDialog(Activity activity) {
        IntimacyLevelUpDialog dialog = dialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
