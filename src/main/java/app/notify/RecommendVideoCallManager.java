/*
 * Shows the recommended video call dialog on the current screen and acts on the user's answer.
 * State-change events and activity starts both read the pending notify from
 * app.user2.RecommendVideoCallManager, the service with the same simple name. They show it only
 * once MainActivity has started since the last LoginActivity start. At most one dialog per
 * activity is kept in callDialogs, and stopping a BaseActivity or any state other than 1 closes
 * it. Accepting pauses through StartStopCallback, looks up the caller, accepts the call and opens
 * the video room; rejecting sends cancelNotify.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.api.Logger;
import app.api.StartStopCallback;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.UserInfoRepository;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import media.VideoModule;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

public class RecommendVideoCallManager implements Application.ActivityLifecycleCallbacks {
    public static RecommendVideoCallManager instance;
    /**
     * Weak keys let an activity's entry go away with it. dismissCallDialog also removes entries
     * explicitly, so the next showCallDialog builds a new dialog.
     */
    public final WeakHashMap<Activity, RecommendVideoCallDialog> callDialogs = new WeakHashMap<>();
    /**
     * Set when MainActivity starts and cleared when LoginActivity starts. Starts of other
     * activities leave it as it was, so screens opened from the main screen still count.
     */
    public boolean onMainScreen;

    public RecommendVideoCallManager() {
        app.user2.RecommendVideoCallManager.getInstance().getClient()
                .register(this);
    }

    public static RecommendVideoCallManager getInstance() {
        if (instance == null) {
            instance = new RecommendVideoCallManager();
        }
        return instance;
    }

    public final void dismissCallDialog(Activity activity) {
        RecommendVideoCallDialog dialog = callDialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            callDialogs.remove(activity);
        }
    }

    public final void showCallDialog(Activity activity, MoLiaoMQTTRecommendVideoCallNotify.Data data) {
        // If the activity already has a dialog, only its data is replaced. The listener reads
        // dialog.getData() at click time, so accept and reject then act on the newest notify.
        RecommendVideoCallDialog dialog = callDialogs.get(activity);
        if (dialog == null) {
            dialog = new RecommendVideoCallDialog(activity);
            dialog.setData(data);
            dialog.setPriceText("fsfasfasfasfdasfas");
            dialog.setListener(new RecommendVideoCallDialog.CallListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onReject(RecommendVideoCallDialog dialog) {
                    // The dialog closes before the cancel request, so it goes away even if
                    // cancelNotify fails; such failures are only logged.
                    dismissCallDialog(activity);

                    MoLiaoMQTTRecommendVideoCallNotify.Data data = dialog.getData();
                    // 取消异步通知(发出取消通知)
                    app.user2.RecommendVideoCallManager.getInstance()
                            .cancelNotify(data.getNotifyId())
                            .subscribe(
                                    io.reactivex.internal.functions.Functions.emptyConsumer(),
                                    ServiceLocator.get(Logger.class)::error
                            );
                }

                @SuppressLint("CheckResult")
                @Override
                public void onAccept(RecommendVideoCallDialog dialog) {
                    dismissCallDialog(activity);

                    // This check runs before onStop, so returning here needs no matching onStart.
                    if (!ServiceLocator.get(VideoModule.class).isInitialized()) {
                        ServiceLocator.get(Logger.class).showShort(R.string.app_common_video_module_not_init);
                        return;
                    }
                    MoLiaoMQTTRecommendVideoCallNotify.Data data = dialog.getData();
                    // Paired with onStart in doFinally, which runs whether the chain succeeds or
                    // fails.
                    ServiceLocator.get(StartStopCallback.class).onStop();
                    // The user is fetched first, then acceptCall runs. Its result is mapped back
                    // to that user so navigation receives it. Navigation uses the top activity at that
                    // moment, not the dialog's activity.
                    UserInfoRepository.getInstance().getUser(data.getUser().getUserId())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMap(user ->
                                    app.user2.RecommendVideoCallManager.getInstance()
                                            .acceptCall(data.getNotifyId())
                                            .map(flag -> user)
                            )
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                ServiceLocator.get(StartStopCallback.class).onStart();
                            })
                            .subscribe(
                                    user ->
                                            AppNavigator.getInstance()
                                                    .toCallVideoRoom(ActivityUtils.getTopActivity(),
                                                            user,
                                                            2,
                                                            0, true),
                                    ServiceLocator.get(Logger.class)::error
                            );
                }

                @Override
                public void onTimeout(RecommendVideoCallDialog dialog) {
                    dismissCallDialog(activity);
                }
            });
            dialog.show();

            callDialogs.put(activity, dialog);
        } else {
            dialog.setData(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoRecommendVideoCallStateChanged(MoLiaoRecommendVideoCallStateChangedEvent event) {
        Activity activity = ActivityUtils.getTopActivity();
        // State 1 shows the pending notify. Any other state closes the dialog on the activity
        // ActivityUtils.getTopActivity() returns.
        switch (event.getState()) {
            case 1:
                MoLiaoMQTTRecommendVideoCallNotify.Data data = app.user2.RecommendVideoCallManager.getInstance().getPendingNotify();
                // In the background, before the main screen, or when the top activity is not a
                // BaseActivity, nothing is shown here. onActivityStarted can still show the notify
                // later if it is pending.
                if (AppUtils.isAppForeground()) {
                    if (onMainScreen) {
                        if (activity instanceof BaseActivity) {
                            showCallDialog(activity, data);
                        }
                    }
                }
                break;
            default:
                dismissCallDialog(activity);
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            onMainScreen = true;
        } else if (activity instanceof LoginActivity) {
            onMainScreen = false;
        }
        // Every BaseActivity start while onMainScreen holds shows a still-pending notify again,
        // which brings back a dialog closed by onActivityStopped.
        if (onMainScreen) {
            // 查询未消费的通知
            if (activity instanceof BaseActivity) {
                MoLiaoMQTTRecommendVideoCallNotify.Data pendingNotify = app.user2.RecommendVideoCallManager.getInstance().getPendingNotify();
                if (pendingNotify != null) {
                    showCallDialog(activity, pendingNotify);
                }
            }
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
        // Dismissing here does not call cancelNotify, so the notify is only hidden, not declined.
        if (activity instanceof BaseActivity) {
            dismissCallDialog(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
