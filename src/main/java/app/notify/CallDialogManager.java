/*
 * Shows incoming call dialogs over whichever activity is in front, acting both as an Application
 * activity lifecycle callback and as an event subscriber. A pending call order from
 * CallOrderManager becomes one of two dialogs: a recommend dialog that auto-accepts when its
 * countdown ends, or a voice/video dialog with accept and cancel actions. Accepting fetches the
 * caller, accepts the call and navigates to the call screen. Dialogs are kept per activity in weak
 * maps, one of each kind, so stopping an activity dismisses them and starting it again rebuilds
 * them from the still-pending order. Cancelling a video call may be followed by a refuse tip
 * offering to call back.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoApplyDialog;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.VideoCallRefuseTipDialog;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.sliao.util.CallHelper;
import com.xiayueapp.love.R;

import media.VideoModule;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.CallOrderManager;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.UserInfoRepository;

import app.holder.MoLiaoServerStateChangedEvent;

import app.inject.ServiceLocator;

import app.api.Logger;
import app.api.StartStopCallback;

import app.navigation.AppNavigator;

import app.error.ApiException;

import schedulers.SchedulerProvider;

import functions.Consumers;

import util.CommonUtil;

/*
 * @描述: 全局通话弹窗管理
 */
public class CallDialogManager implements Application.ActivityLifecycleCallbacks {


    /**
     * Safety margin subtracted when deciding whether a recommend call still has enough time left
     * to be shown.
     */
    public final long delayMs=500;
    public static CallDialogManager instance;
    /**
     * Weak keys let an activity drop out of these maps once it is garbage collected; each map
     * holds at most one dialog per activity.
     */
    public final WeakHashMap<Activity, VideoAndVoiceApplyDialog> videoDialogs = new WeakHashMap<>();
    public final   WeakHashMap<Activity, VideoCallRefuseTipDialog> refuseDialogs =new WeakHashMap<>();
    public final   WeakHashMap<Activity, RecommendVideoApplyDialog> recommendDialogs=new WeakHashMap<>();
    /**
     * Set true when MainActivity starts and false when LoginActivity starts; other activities
     * leave it untouched. Dialogs therefore appear on any BaseActivity after the main screen has
     * been reached and until login is shown again.
     */
    public boolean mainVisible;

    public CallDialogManager() {

        CallOrderManager.getInstance().getClient()
                .register(this);
    }


    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static CallDialogManager getInstance() {
        if (instance == null) {
            instance = new CallDialogManager();
        }
        return instance;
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

        // Before the main screen has been seen, a pending order is left waiting rather than shown.
        if (!mainVisible) return;
        if (activity instanceof BaseActivity) {
            // A null pending order means there is nothing to show.
            MoLiaoCallOrderReceivedEvent callOrder = CallOrderManager.getInstance().getPendingEvent();
            if (callOrder != null)

                showCallDialog(activity, callOrder);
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
        // Stopping dismisses apply dialogs without a toast. The pending order stays in
        // CallOrderManager, so onActivityStarted shows it again when this or another activity
        // comes to the front.
        if (activity instanceof BaseActivity) {
            dismissApplyDialogs(activity, false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs for every destroyed activity and removes its refuse tip if one is still open.
        dismissRefuseDialog(activity);
    }


    @SuppressLint("CheckResult")
    public final void showRefuseTip(Activity activity, MoLiaoCallOrderReceivedEvent callOrder) {

        // If a tip is already open for this activity the call is ignored, so repeated cancels do
        // not stack tips.
        VideoCallRefuseTipDialog dialog = refuseDialogs.get(activity);
        if (dialog == null) {
            dialog=new VideoCallRefuseTipDialog(activity);

            dialog.setListener(new VideoCallRefuseTipDialog.RefuseTipListener() {
                @Override
                public void onAccept(VideoCallRefuseTipDialog dialog, boolean selectStatus) {
                    dismissRefuseDialog(activity);
                    // selectStatus true triggers markVideoCallRefuseTipHidden on both accept and
                    // reject.
                    if (selectStatus){
                        MainRepository.getInstance().markVideoCallRefuseTipHidden();
                    }
                    // Calls the caller from the order back by video. The lifecycle owner is passed
                    // only when the activity implements LifecycleOwner, otherwise null.
                    CallHelper.getInstance().callVideo(
                            activity,
                            (activity instanceof LifecycleOwner) ? (LifecycleOwner) activity : null,
                            callOrder.getUser().getUserId(),
                            true,
                            null,
                            null);
                }

                @Override
                public void onReject(VideoCallRefuseTipDialog dialog, boolean selectStatus) {
                    dismissRefuseDialog(activity);
                    if (selectStatus){
                        MainRepository.getInstance().markVideoCallRefuseTipHidden();
                    }
                }
            });
            dialog.show();

            refuseDialogs.put(activity, dialog);
        }
    }

    /**
     * Does nothing when no tip is recorded for the activity.
     */
    public final void dismissRefuseDialog(Activity activity) {
        VideoCallRefuseTipDialog dialog = refuseDialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            refuseDialogs.remove(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent serverStateChanged) {
        Activity activity = ActivityUtils.getTopActivity();
        // State 1 refreshes: open apply dialogs close silently and, once the main screen has been
        // seen, the pending order is shown again. Any other state closes them with the
        // call-canceled toast.
        if (serverStateChanged.getState() == 1) {
            dismissApplyDialogs(ActivityUtils.getTopActivity(), false);
            if (mainVisible) {
                MoLiaoCallOrderReceivedEvent callOrder = CallOrderManager.getInstance().getPendingEvent();
                if (callOrder != null) {
                    showCallDialog(activity, callOrder);
                }
            }
        } else {
            dismissApplyDialogs(ActivityUtils.getTopActivity(), true);
        }
    }

    /**
     * 创建视频/语音来电弹窗
     */
    @SuppressLint("CheckResult")
    public final void showCallDialog(Activity activity, MoLiaoCallOrderReceivedEvent callOrder) {

        // An open refuse tip is closed first so it does not sit alongside the new call dialog.
        dismissRefuseDialog(activity);
        if (callOrder instanceof MoLiaoRecommendCallOrderReceivedEvent) {
            MoLiaoRecommendCallOrderReceivedEvent event = (MoLiaoRecommendCallOrderReceivedEvent) callOrder;
            long endTime = event.getEndTime();
            long serverTime = ConfigManager.getInstance().getServerTime();
            long countdown = event.getCountdown();
            // Shown only if more than delayMs remains after the countdown. With endTime 100000,
            // serverTime 90000 and countdown 9000, the result is 100000 - 90000 - 9000 - 500 = 500
            // > 0, so the dialog shows. With countdown 9600 the result is -100 and nothing is
            // shown.
            if ((endTime - serverTime - countdown - delayMs) > 0) {

                RecommendVideoApplyDialog dialog = recommendDialogs.get(activity);
                if (dialog == null) {
                    dialog = new RecommendVideoApplyDialog(activity);
                    dialog.setEvent(event);
                    dialog.setListener(new RecommendVideoApplyDialog.CountdownListener() {
                        @Override
                        public void onCountdownFinished(RecommendVideoApplyDialog dialog) {
                            applyRecommendCall(activity, dialog);
                        }


                    });

                    dialog.show();


                    recommendDialogs.put(activity, dialog);
                } else {
                    // An existing dialog for this activity is reused and only given the newer
                    // event.
                    dialog.setEvent(event);
                }
            }
        }
        else {
            // Voice and video orders share one dialog per activity.
            VideoAndVoiceApplyDialog dialog = videoDialogs.get(activity);
            if (dialog == null) {

                dialog = new VideoAndVoiceApplyDialog(activity, callOrder.getUser().getUserId());

                dialog.setCallOrder(callOrder);
                dialog.setListener(new VideoAndVoiceApplyDialog.OnActionListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onConfirm(VideoAndVoiceApplyDialog dialog) {

                        dismissApplyDialogs(activity, false);
                        // Reads the order back from the dialog rather than using the captured one,
                        // so an order set later through setCallOrder is the one accepted.
                        MoLiaoCallOrderReceivedEvent callOrder = dialog.getCallOrder();
                        // Type 1 is voice and type 2 is video. If the matching media module is not
                        // ready, the user sees a toast and the call is cancelled instead of
                        // accepted. Other types skip the check, are accepted, and then reach the
                        // navigation switch's default branch.
                        if (callOrder.getType() == 1) {
                            // 语音检查模块是否初始化
                            if (!ServiceLocator.get(VideoModule.class).isVoiceReady()) {
                                ServiceLocator.get(Logger.class)
                                        .showShort(R.string.app_common_voice_module_not_init);
                                CallOrderManager.getInstance().cancelCall(callOrder.getCallId())
                                        .subscribe(Consumers.empty(), Throwable::printStackTrace);

                                return;
                            }
                        } else if (callOrder.getType() == 2) {
                            // 视频检查模块是否初始化
                            if (!ServiceLocator.get(VideoModule.class).isVideoReady()) {
                                ServiceLocator.get(Logger.class)
                                        .showShort(R.string.app_common_video_module_not_init);
                                CallOrderManager.getInstance().cancelCall(callOrder.getCallId())
                                        .subscribe(Consumers.empty(), Throwable::printStackTrace);
                                return;
                            }
                        }
                        // The loading indicator (onStop) shows before the user lookup starts.
                        ServiceLocator.get(StartStopCallback.class).onStop();
                        // The caller's user is loaded first, then the call is accepted and the
                        // loaded user is passed on. doFinally calls onStart whether this succeeds
                        // or fails.
                        UserInfoRepository.getInstance().getUser(callOrder.getUser().getUserId())
                                .observeOn(SchedulerProvider.main())
                                .flatMap(user -> CallOrderManager.getInstance()
                                        .acceptIncomingCall(callOrder.getCallId())
                                        .map(flag -> user))
                                .observeOn(SchedulerProvider.main()).doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                                .subscribe(user -> {
                                    switch (callOrder.getType()) {
                                        case 1:
                                            AppNavigator.getInstance().toCallLantaRen(activity, user, callOrder.getFrom(), 0, false);
                                            break;
                                        case 2:
                                            AppNavigator.getInstance().toCallVideoRoom(activity, user, callOrder.getFrom(), 0, false);
                                            break;
                                        default:
                                            CommonUtil.logError("Wrong type: " + callOrder.getType());
                                            break;
                                    }

                                }, error -> {
                                    // Only ApiException failures cancel the call order; every
                                    // failure is logged.
                                    if (error instanceof ApiException) {
                                        CallOrderManager.getInstance().cancelCall(callOrder.getCallId())
                                                .observeOn(SchedulerProvider.main())
                                                .subscribe(Consumers.empty(), Throwable::printStackTrace);
                                    }
                                    ServiceLocator.get(Logger.class).error(error);
                                });

                    }

                    @Override
                    public void onTimeout(VideoAndVoiceApplyDialog dialog) {
                        // Timing out only closes the dialog; no cancel request is sent.
                        dismissApplyDialogs(activity, false);
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onCancel(VideoAndVoiceApplyDialog applyDialog) {

                        dismissApplyDialogs(activity, false);
                        MoLiaoCallOrderReceivedEvent callOrder = applyDialog.getCallOrder();
                        // The cancel request runs in the background and its failure is only
                        // logged.
                        CallOrderManager.getInstance().cancelCall(callOrder.getCallId())
                                .observeOn(SchedulerProvider.main())
                                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
                        // The refuse tip follows only for video orders, and only when
                        // isVideoCallRefuseTipDue is true; it does not wait for the cancel result.
                        if (callOrder.getType() == 2) {
                            MainRepository mainRepository = MainRepository.getInstance();
                            if (mainRepository.isVideoCallRefuseTipDue()) {
                                showRefuseTip(activity, callOrder);
                            }
                        }

                    }
                });

                dialog.show();

                Log.d("TAG", "视频弹窗: 出现了");
                videoDialogs.put(activity, dialog);
            }else {
                dialog.setCallOrder(callOrder);
            }

        }

    }

    /**
     * Closes both kinds of apply dialog for the activity. With messageEnable, each closed dialog
     * shows its own call-canceled toast, so two toasts appear when both were open.
     */
    public final void dismissApplyDialogs(Activity activity, boolean messageEnable) {
        VideoAndVoiceApplyDialog videoAndVoiceApplyDialog = videoDialogs.get(activity);
        if (videoAndVoiceApplyDialog != null) {
            videoAndVoiceApplyDialog.dismiss();
            videoDialogs.remove(activity);
            if (messageEnable)
                ServiceLocator.get(Logger.class).showShort(R.string.app_call_canceled);
        }
        RecommendVideoApplyDialog recommendVideoApplyDialog = recommendDialogs.get(activity);
        if (recommendVideoApplyDialog != null) {
            recommendVideoApplyDialog.dismiss();
            recommendDialogs.remove(activity);
            if (messageEnable)
                ServiceLocator.get(Logger.class).showShort(R.string.app_call_canceled);
        }
    }

    /**
     * Runs when the recommend countdown ends and accepts the call without user action, using the
     * event the dialog currently holds. Only the video module is checked; when it is not ready,
     * the method returns after the toast without cancelling the call. Otherwise it follows the
     * same fetch, accept and navigate chain as a confirmed video call.
     */
    private void applyRecommendCall(Activity activity,RecommendVideoApplyDialog dialog) {
        dismissApplyDialogs(activity, false);
        MoLiaoRecommendCallOrderReceivedEvent event = dialog.getEvent();
        if (!ServiceLocator.get(VideoModule.class).isVideoReady()) {
            ServiceLocator.get(Logger.class)
                    .showShort(R.string.app_common_video_module_not_init);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        UserInfoRepository.getInstance().getUser(event.getUser().getUserId())
                .observeOn(SchedulerProvider.main())
                .flatMap(user -> CallOrderManager.getInstance().acceptIncomingCall(event.getCallId())
                        .map(flag -> user))
                .observeOn(SchedulerProvider.main())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .subscribe(user -> AppNavigator.getInstance().toCallVideoRoom(
                                activity,
                                user,
                                event.getFrom(),
                                0,
                                false),
                        error -> {
                            // As with a manual accept, only ApiException failures cancel the order
                            // before logging.
                            if (error instanceof ApiException) {
                                CallOrderManager.getInstance().cancelCall(event.getCallId())
                                        .observeOn(SchedulerProvider.main())
                                        .subscribe(Consumers.empty(), Throwable::printStackTrace);
                            }
                            ServiceLocator.get(Logger.class).error(error);
                        });
    }


}
