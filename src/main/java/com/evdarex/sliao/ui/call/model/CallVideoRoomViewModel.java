/*
 * Keeps the LiveData state of a video call screen and drives CallManager for it. The constructor
 * fills portrait and name, calls refreshUi and registers on CallManager's event client; onCleared
 * stops the timer, disposes subscriptions, ends the call on CallManager and unregisters.
 * Notification handlers toast, send notEnoughMoneyEvent or refresh; the MoLiaoCallRoomPornNotify
 * handler can also show the remote video and schedule hiding it. Video show, hide and switch,
 * microphone mute and role changes each subscribe to a CallManager Single kept in disposables and
 * end by updating video flags or calling refreshUi.
 */
package com.evdarex.sliao.ui.call.model;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.xiayueapp.love.R;

import app.model2.VideoCallInfo;

import org.greenrobot.eventbus.Subscribe;

import app.holder.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;
import app.holder.MoLiaoCallVideoRoomOtherJoinedEvent;
import app.holder.MoLiaoCallVideoRoomStateChangedEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import livedata.EventLiveData;
import livedata.StateLiveData;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.CallManager;

import com.blankj.utilcode.util.StringUtils;

import io.reactivex.Single;

public abstract class CallVideoRoomViewModel extends CallRoomViewModel {
    /**
     * The super constructor has already run initFields, so these holders exist; refreshUi runs
     * before registering and before any subclass field is set.
     */
    public CallVideoRoomViewModel(TUser callUser) {
        super(callUser);
        portraitData.setData(callUser.getPortrait());
        showNameData.setData(callUser.getShowName());
        refreshUi();
        CallManager.getInstance().getClient().register(this);
    }

    /**
     * Besides stopping the timer and disposing, this calls CallManager.endCall, so clearing the
     * view model ends the call; disposing also cancels a pending hide timer from
     * onMoLiaoCallRoomPorn.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        stopCountdown();
        disposables.dispose();
        CallManager.getInstance().endCall();
        CallManager.getInstance().getClient().unregister(this);
    }

    /**
     * Holds every CallManager subscription and the hide timer. Its initializer runs after the base
     * constructor, so it is null during initFields.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created in initFields during the base constructor; without initializers of their own they
     * keep those instances.
     */
    public StateLiveData<String> portraitData;
    public StateLiveData<Boolean> remoteDecodedData;
    public StateLiveData<Integer> networkQualityData;
    public StateLiveData<Boolean> connectedData;
    public EventLiveData<Void> notEnoughMoneyEvent;
    public StateLiveData<Boolean> beautyData;
    public StateLiveData<Boolean> localPreviewData;
    public StateLiveData<Boolean> videoEnabledData;
    public StateLiveData<Boolean> cameraData;
    public StateLiveData<Boolean> frontCameraData;
    public StateLiveData<Boolean> microphoneData;
    public StateLiveData<Boolean> speakerData;
    public StateLiveData<String> showNameData;
    public StateLiveData<Long> durationData;
    public StateLiveData<String> statusTextData;
    public StateLiveData<Boolean> remoteJoinedData;
    public StateLiveData<Boolean> videoReadyData;
    public StateLiveData<Boolean> videoOnData;

    public StateLiveData<String> getPortraitData() {
        return portraitData;
    }

    public StateLiveData<Boolean> getRemoteDecodedData() {
        return remoteDecodedData;
    }

    public StateLiveData<Integer> getNetworkQualityData() {
        return networkQualityData;
    }

    public StateLiveData<Boolean> getConnectedData() {
        return connectedData;
    }

    public StateLiveData<Boolean> getVideoOnData() {
        return videoOnData;
    }

    public StateLiveData<Boolean> getVideoReadyData() {
        return videoReadyData;
    }

    public StateLiveData<Boolean> getRemoteJoinedData() {
        return remoteJoinedData;
    }

    public StateLiveData<Boolean> getBeautyData() {
        return beautyData;
    }

    public StateLiveData<Boolean> getLocalPreviewData() {
        return localPreviewData;
    }

    public StateLiveData<Boolean> getVideoEnabledData() {
        return videoEnabledData;
    }

    public StateLiveData<Boolean> getCameraData() {
        return cameraData;
    }

    public StateLiveData<Boolean> getFrontCameraData() {
        return frontCameraData;
    }

    public StateLiveData<Boolean> getMicrophoneData() {
        return microphoneData;
    }

    public StateLiveData<Boolean> getSpeakerData() {
        return speakerData;
    }

    public StateLiveData<String> getShowNameData() {
        return showNameData;
    }

    public StateLiveData<Long> getDurationData() {
        return durationData;
    }

    public StateLiveData<String> getStatusTextData() {
        return statusTextData;
    }

    @Override
    public void initFields() {
        super.initFields();
        portraitData = new StateLiveData<>();
        videoEnabledData = new StateLiveData<>();
        showNameData = new StateLiveData<>();
        speakerData = new StateLiveData<>();
        statusTextData = new StateLiveData<>();
        microphoneData = new StateLiveData<>();
        durationData = new StateLiveData<>();
        cameraData = new StateLiveData<>();
        connectedData = new StateLiveData<>();
        beautyData = new StateLiveData<>();
        frontCameraData = new StateLiveData<>();
        notEnoughMoneyEvent = new EventLiveData<>();
        remoteDecodedData = new StateLiveData<>();
        networkQualityData = new StateLiveData<>();
        // The only holder given a starting value. toggleVideo unboxes it, and false makes the
        // first toggle show the remote video.
        videoOnData = new StateLiveData<>(false);
        localPreviewData = new StateLiveData<>();
        remoteJoinedData = new StateLiveData<>();
        videoReadyData = new StateLiveData<>();
    }

    public EventLiveData<Void> getNotEnoughMoneyEvent() {
        return notEnoughMoneyEvent;
    }

    /**
     * With a current call, status 0 toasts app_call_room_not_enough_money and any other status
     * app_call_room_other_not_enough_money; with no call, no toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify event) {
        VideoCallInfo call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getStatus() == 0) {
                showToast(Utils.getApp().getString(R.string.app_call_room_not_enough_money));
            } else {
                showToast(Utils.getApp().getString(R.string.app_call_room_other_not_enough_money));
            }
        }
    }

    /**
     * Only status 0 sends notEnoughMoneyEvent, with a null payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerWillNotEnoughMoney(MoLiaoCallConsumerWillNotEnoughMoneyNotify event) {
        VideoCallInfo call = CallManager.getInstance().getCall();
        if (call != null && call.getStatus() == 0) {
            notEnoughMoneyEvent.send(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify event) {
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoom(MoLiaoCallOtherCloseRoomNotify event) {
        showToast(Utils.getApp().getString(R.string.app_call_room_other_close_room));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherJoinRoomFailed(MoLiaoCallOtherJoinRoomFailedNotify event) {
        showToast(Utils.getApp().getString(R.string.app_call_room_other_join_room_failed));
    }

    /**
     * Non-empty tips replace the string resources. A kill of TRUE only toasts; null or false goes
     * to the other branch, where a release other than TRUE shows the remote video. For example,
     * kill null, release false, releaseTime 30 and empty tips toast app_call_room_porn_tips, show
     * the remote video and hide it 30 s later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomPorn(MoLiaoCallRoomPornNotify event) {
        MoLiaoCallRoomPornNotify.MoLiaoCallRoomPornData data = event.getData();
        String tips = data != null && !StringUtils.isEmpty(data.getTips()) ? data.getTips() : null;
        if (data != null && Boolean.TRUE.equals(data.getKill())) {
            showToast(tips != null ? tips : Utils.getApp().getString(R.string.app_call_room_porn));
        } else {
            showToast(tips != null ? tips : Utils.getApp().getString(R.string.app_call_room_porn_tips));
            if (data != null && !Boolean.TRUE.equals(data.getRelease())) {
                showRemoteVideo();
            }
            // A positive releaseTime is in seconds. For example, 30 schedules hideRemoteVideo
            // 30 s later. Null or non-positive values schedule nothing.
            if (data != null && data.getReleaseTime() != null && data.getReleaseTime() > 0) {
                disposables.add(Single.timer(data.getReleaseTime(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(ignore -> hideRemoteVideo(), this::showError));
            }
        }
    }

    /**
     * The first decoded frame, the other side joining and state changes each only trigger
     * refreshUi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomFirstRemoteVideoDecoded(MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent event) {
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomOtherJoined(MoLiaoCallVideoRoomOtherJoinedEvent event) {
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomStateChange(MoLiaoCallVideoRoomStateChangedEvent event) {
        refreshUi();
    }

    /**
     * Success is ignored through Functions.emptyConsumer and only errors reach showError. With no
     * observeOn, callbacks run on the thread the CallManager Single emits on.
     */
    public void observeCallEvents() {
        disposables.add(CallManager.getInstance().setBroadcasterRole().subscribe(Functions.emptyConsumer(), this::showError));
    }

    /**
     * showRemoteVideo and hideRemoteVideo set all three of remoteJoinedData, videoReadyData and
     * videoOnData, through onVideoStarted and onVideoStopped.
     */
    public void showRemoteVideo() {
        disposables.add(CallManager.getInstance().showRemoteVideo().subscribe(this::onVideoStarted, this::showError));
    }

    public void hideRemoteVideo() {
        disposables.add(CallManager.getInstance().hideRemoteVideo().subscribe(this::onVideoStopped, this::showError));
    }

    public void switchVideoViews() {
        disposables.add(CallManager.getInstance().switchVideoViews().subscribe(this::refreshAfterRemoteChange, this::showError));
    }

    public long baseDuration;
    public CountDownTimer countdownTimer;

    /**
     * Restarting keeps the shown duration as the base: with 12000 stored and 2000 ms since start,
     * the tick writes 14000. Stopping first keeps a single timer writing durationData.
     */
    public void startCountdown() {
        stopCountdown();
        Long duration = durationData.getData();
        baseDuration = duration == null ? 0L : duration;
        // Counts up from the current duration, adding the elapsed time every second.
        countdownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                durationData.setData(baseDuration + (Long.MAX_VALUE - millisUntilFinished));
            }

            @Override
            public void onFinish() {
            }
        };
        countdownTimer.start();
    }

    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Does nothing when there is no current call. A muted call is unmuted, otherwise muted; both
     * results come back on the main thread and only call refreshUi.
     */
    public void refreshCallState() {
        VideoCallInfo call = CallManager.getInstance().getCall();
        if (call == null) {
            return;
        }
        if (call.isMuted()) {
            disposables.add(CallManager.getInstance()
                    .unmuteCallMic()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterJoin, this::showError));
        } else {
            disposables.add(CallManager.getInstance()
                    .muteCallMic()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterConnect, this::showError));
        }
    }

    /**
     * The direction comes from videoOnData, not from CallManager. Unlike showRemoteVideo and
     * hideRemoteVideo, these results change only videoOnData and leave remoteJoinedData and
     * videoReadyData as they were.
     */
    public void toggleVideo() {
        if (videoOnData.getData()) {
            disposables.add(CallManager.getInstance().hideRemoteVideo().subscribe(this::onVideoDisabled, this::showError));
        } else {
            disposables.add(CallManager.getInstance().showRemoteVideo().subscribe(this::onVideoEnabled, this::showError));
        }
    }

    /**
     * The views are attached to CallManager first, and the microphone is muted right after.
     */
    public void setupVideoViews(Activity activity, ViewGroup localViewGroup, ViewGroup remoteViewGroup, ViewOutlineProvider viewOutlineProvider) {
        CallManager.getInstance().setupPreview(activity, localViewGroup, remoteViewGroup, viewOutlineProvider);
        CallManager.getInstance().muteMic();
    }

    private void refreshAfterJoin(Boolean ignore) throws Exception {
        refreshUi();
    }

    private void refreshAfterConnect(Boolean ignore) throws Exception {
        refreshUi();
    }

    /**
     * Marks the remote side joined and its video ready and shown, then refreshes.
     */
    private void onVideoStarted(Boolean ignore) throws Exception {
        remoteJoinedData.setData(true);
        videoReadyData.setData(true);
        videoOnData.setData(true);
        refreshUi();
    }

    private void onVideoStopped(Boolean ignore) throws Exception {
        remoteJoinedData.setData(false);
        videoReadyData.setData(false);
        videoOnData.setData(false);
        refreshUi();
    }

    private void onVideoEnabled(Boolean b) throws Exception {
        videoOnData.setData(true);
        refreshUi();
    }

    private void onVideoDisabled(Boolean b) throws Exception {
        videoOnData.setData(false);
        refreshUi();
    }

    private void refreshAfterRemoteChange(Boolean ignore) throws Exception {
        refreshUi();
    }

    /**
     * Releases only video resources; the call itself is ended by CallManager.endCall in onCleared.
     */
    public void endCall() {
        CallManager.getInstance().releaseVideoResources();
    }

    public abstract Single<Boolean> getCallStateData();

    /**
     * Called from this class's constructor, from the count, join, decode and state handlers and
     * after each CallManager result, so implementations must cope with running before the
     * subclass's fields are set.
     */
    public abstract void refreshUi();
}
