/*
 * Keeps the LiveData state of a call screen and reacts to call notifications for it. The
 * constructor fills portrait, thumbnail and name from the given user, calls refreshUi once, then
 * registers on MoLiaoCallManager's event client; onCleared undoes this. Notification handlers run
 * on the main thread and show a toast, send notEnoughMoneyEvent or call refreshUi. Microphone and
 * camera toggles go through MoLiaoCallManager, come back on the main thread and end in refreshUi.
 * Toggle subscriptions live in disposables and the duration timer in countdownTimer, so onCleared
 * can cancel both.
 */
package com.evdarex.sliao.ui.call.model;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.CountDownTimer;

import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.xiayueapp.love.R;

import app.model2.VoiceCallInfo;

import org.greenrobot.eventbus.Subscribe;

import app.holder.MoLiaoCallVoiceRoomOtherJoinedEvent;
import app.holder.MoLiaoCallLantaRenStateChangedEvent;

import livedata.EventLiveData;
import livedata.StateLiveData;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MoLiaoCallManager;

import io.reactivex.Single;

public abstract class CallLantaRenViewModel extends CallRoomViewModel {
    /**
     * The super constructor has already called initFields, so the holders exist here. refreshUi
     * runs before any concrete subclass field is set, and events can arrive only after the
     * register call that follows it.
     */
    public CallLantaRenViewModel(TUser callUser) {
        super(callUser);
        portraitData.setData(callUser.getPortrait());
        thumbnailData.setData(callUser.getPortrait());
        showNameData.setData(callUser.getShowName());
        refreshUi();
        MoLiaoCallManager.getInstance().getClient().register(this);
    }

    /**
     * The timer is cancelled before disposing so no tick writes durationData after teardown.
     * super.onCleared first releases the gift player and the MainRepository registration.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        stopCountdown();
        disposables.dispose();
        MoLiaoCallManager.getInstance().getClient().unregister(this);
    }

    /**
     * Its initializer runs only after CallRoomViewModel's constructor returns, so it is still null
     * while initFields runs.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in initFields, which the base constructor calls before this class's initializers;
     * having no initializer of their own, these fields keep those instances instead of being
     * reset.
     */
    public StateLiveData<String> thumbnailData;
    public StateLiveData<String> portraitData;
    public StateLiveData<Boolean> connectedData;
    public StateLiveData<Boolean> handsFreeData;
    public StateLiveData<Boolean> joinedData;
    public StateLiveData<Boolean> recordingData;
    public StateLiveData<Boolean> micEnabledData;
    public StateLiveData<Boolean> speakingData;
    public StateLiveData<Boolean> lockedData;
    public StateLiveData<String> showNameData;
    public StateLiveData<Long> durationData;
    public StateLiveData<String> statusTextData;
    public EventLiveData<Void> notEnoughMoneyEvent;

    /**
     * Value of durationData when the current timer started; each tick adds the elapsed
     * milliseconds to it.
     */
    public long baseDuration;
    public CountDownTimer countdownTimer;

    public StateLiveData<String> getThumbnailData() {
        return thumbnailData;
    }

    public StateLiveData<String> getPortraitData() {
        return portraitData;
    }

    public StateLiveData<Boolean> getConnectedData() {
        return connectedData;
    }

    public StateLiveData<Boolean> getHandsFreeData() {
        return handsFreeData;
    }

    public StateLiveData<Boolean> getJoinedData() {
        return joinedData;
    }

    public StateLiveData<Boolean> getRecordingData() {
        return recordingData;
    }

    public StateLiveData<Boolean> getMicEnabledData() {
        return micEnabledData;
    }

    public StateLiveData<Boolean> getSpeakingData() {
        return speakingData;
    }

    public StateLiveData<Boolean> getLockedData() {
        return lockedData;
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

    /**
     * Runs inside CallRoomViewModel's constructor, before callUser is assigned and while
     * disposables is still null, so it should only create holders.
     */
    @Override
    public void initFields() {
        super.initFields();
        portraitData = new StateLiveData<>();
        thumbnailData = new StateLiveData<>();
        showNameData = new StateLiveData<>();
        speakingData = new StateLiveData<>();
        statusTextData = new StateLiveData<>();
        micEnabledData = new StateLiveData<>();
        durationData = new StateLiveData<>();
        joinedData = new StateLiveData<>();
        connectedData = new StateLiveData<>();
        handsFreeData = new StateLiveData<>();
        recordingData = new StateLiveData<>();
        lockedData = new StateLiveData<>();
        notEnoughMoneyEvent = new EventLiveData<>();
    }

    public EventLiveData<Void> getNotEnoughMoneyEvent() {
        return notEnoughMoneyEvent;
    }

    /**
     * With a current call, status 0 toasts app_call_room_not_enough_money and any other status
     * app_call_room_other_not_enough_money; with no call nothing is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify event) {
        VoiceCallInfo call = MoLiaoCallManager.getInstance().getCall();
        if (call != null) {
            if (call.getStatus() == 0) {
                showToast(Utils.getApp().getString(R.string.app_call_room_not_enough_money));
            } else {
                showToast(Utils.getApp().getString(R.string.app_call_room_other_not_enough_money));
            }
        }
    }

    /**
     * Only a call with status 0 sends notEnoughMoneyEvent; the payload is null, so observers act
     * on the event alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerWillNotEnoughMoney(MoLiaoCallConsumerWillNotEnoughMoneyNotify event) {
        VoiceCallInfo call = MoLiaoCallManager.getInstance().getCall();
        if (call != null && call.getStatus() == 0) {
            notEnoughMoneyEvent.send(null);
        }
    }

    /**
     * This handler and the join and state-change handlers use no event data; each only calls
     * refreshUi to re-read call state.
     */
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallLantaRenOtherJoined(MoLiaoCallVoiceRoomOtherJoinedEvent event) {
        refreshUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallLantaRenStateChanged(MoLiaoCallLantaRenStateChangedEvent event) {
        refreshUi();
    }

    /**
     * The current call's muted flag picks the direction: muted enables the microphone, otherwise
     * it is disabled. Errors go to showError.
     */
    public void observeMicToggle() {
        VoiceCallInfo call = MoLiaoCallManager.getInstance().getCall();
        if (call.isMuted()) {
            disposables.add(MoLiaoCallManager.getInstance()
                    .enableMicrophone()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterMicOn, this::showError));
        } else {
            disposables.add(MoLiaoCallManager.getInstance()
                    .disableMicrophone()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterMicOff, this::showError));
        }
    }

    /**
     * Both branches observe on the main thread and add to disposables, so a pending change is
     * cancelled if the view model is cleared first.
     */
    public void observeSeatToggle() {
        VoiceCallInfo call = MoLiaoCallManager.getInstance().getCall();
        // The speaker (kept as the caller flag) is switched off when on, on when off. Either result
        // ends in refreshUi.
        if (call.isCaller()) {
            disposables.add(MoLiaoCallManager.getInstance()
                    .disableCamera()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterMicMute, this::showError));
        } else {
            disposables.add(MoLiaoCallManager.getInstance()
                    .enableCamera()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::refreshAfterSeatLeave, this::showError));
        }
    }

    public abstract Single<Boolean> getCallStateData();

    /**
     * Stopping first keeps a single timer writing durationData. millisUntilFinished falls from
     * Long.MAX_VALUE, so Long.MAX_VALUE minus it is the milliseconds since start: with 5000 stored
     * and 3000 ms elapsed, the tick sets 8000. A null duration starts from 0.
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
     * Called from this class's constructor, from the count, join and state handlers and after each
     * toggle result, so implementations must cope with running before the subclass's own fields
     * are set.
     */
    public abstract void refreshUi();

    /**
     * Success handlers for the toggle Singles; the Boolean result is ignored and each only calls
     * refreshUi.
     */
    private void refreshAfterMicOn(Boolean ignore) throws Exception {
        refreshUi();
    }

    private void refreshAfterMicOff(Boolean ignore) throws Exception {
        refreshUi();
    }

    private void refreshAfterMicMute(Boolean ignore) throws Exception {
        refreshUi();
    }

    private void refreshAfterSeatLeave(Boolean ignore) throws Exception {
        refreshUi();
    }
}
