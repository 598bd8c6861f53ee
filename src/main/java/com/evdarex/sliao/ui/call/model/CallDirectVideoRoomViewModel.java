/*
 * Drives the video call screen for a direct or recommended call in the same way as the voice
 * model, with CallManager and VideoCallInfo in place of MoLiaoCallManager. refreshUi resets every
 * inherited LiveData field from CallRequestManager's state and then from CallManager's. It runs in
 * the constructor, on each MoLiaoCallStateChangedEvent, and after a pending request is ended. When
 * callType is 2, the waiting text and the timeout toast switch to the recommend strings. The
 * waiting sound is tracked through soundId, and onCleared releases it along with the
 * CallRequestManager client registration.
 */
package com.evdarex.sliao.ui.call.model;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.xiayueapp.love.R;

import app.holder.CallStateChangedEvent;

import app.user2.CallManager;
import app.user2.CallRequestManager;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import app.model2.VideoCallInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.inject.ServiceLocator;

import app.api.FileTransferListener;

import util.CommonUtil;

import io.reactivex.Single;
import app.holder.MoLiaoCallStateChangedEvent;

/**
 * Video room view model for direct and recommended calls. CallRequestManager state 1 is handled here.
 * State 0 hands off to CallManager, and CallManager's own state then drives the UI.
 */
public class CallDirectVideoRoomViewModel extends CallVideoRoomViewModel
{
    /**
     * Read only in CallManager state 2 when this side is not the caller. Both pending layouts
     * start the sound regardless, subject to the stored preference.
     */
    public final boolean waitingSound;
    // 2 is a recommended call
    public final int callType;
    /**
     * Id of the held waiting sound, with 0 meaning none. It is the guard for both sound methods,
     * so a sound is not added twice or stopped twice.
     */
    public int soundId;

    /**
     * refreshUi runs before registering, so the first values reflect the managers' current state,
     * and events refresh them afterwards.
     */
    public CallDirectVideoRoomViewModel(TUser p, boolean waitingSound, int callType)
    {
        super(p);
        this.waitingSound = waitingSound;
        this.callType = callType;
        refreshUi();
        CallRequestManager.getInstance().getClient().register(this);
    }

    /**
     * Ends the call on whichever manager currently owns it. In CallRequestManager state 1 the result is
     * moved to AndroidSchedulers.mainThread(), and onStateRequeried is chained on so refreshUi runs again.
     */
    @Override
    public Single<Boolean> getCallStateData()
    {
        int state = CallRequestManager.getInstance().getState();
        switch (state)
        {
            case 0:
            {
                // CallManager.endCall is returned with nothing chained, so the fields change only
                // when the next MoLiaoCallStateChangedEvent triggers refreshUi.
                return CallManager.getInstance().endCall();
            }
            case 1:
            {
                return CallRequestManager.getInstance().endCall()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(this::onStateRequeried);
            }
            default:
            {
                CommonUtil.logError("Wrong state: " + state);
                // Any state other than 0 or 1 becomes an error Single after logging, so
                // subscribers receive onError.
                return Single.error(new Throwable("Wrong state: " + state));
            }
        }
    }

    private void onStateRequeried(Boolean flag) throws Exception
    {
        refreshUi();
    }

    @Override
    public void onCleared()
    {
        // Releases a sound still held at teardown, and unregisters so no handler runs on the
        // cleared model.
        super.onCleared();
        stopWaitingSound();
        CallRequestManager.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTCallTimeout(MoLiaoMQTTCallTimeoutNotify notify)
    {
        // Only the timeout toast depends on callType 2. A refusal, handled below, always shows the
        // direct-call message.
        if (callType == 2){
            showToast(Utils.getApp().getString(R.string.app_call_recommend_refused));
        }else {
            showToast(Utils.getApp().getString(R.string.app_call_direct_refused));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefused(MoLiaoCallRefusedNotify notify)
    {
        showToast(Utils.getApp().getString(R.string.app_call_direct_refused));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event)
    {
        // This model listens to the same event as the voice model, but refreshUi then reads
        // CallManager's state instead of MoLiaoCallManager's.
        refreshUi();
    }

    @Override
    public void refreshUi()
    {
        // The countdown is stopped on every refresh and restarted only in CallManager state 2 with
        // a nonzero start time. The duration stays fixed in every other state.
        stopCountdown();
        int state = CallRequestManager.getInstance().getState();
        switch (state)
        {
            case 0:
            {
                // call is read before the inner switch and dereferenced only in states 2 and 3,
                // which therefore need getCall to be non-null.
                int callState = CallManager.getInstance().getState();
                VideoCallInfo call = CallManager.getInstance().getCall();
                switch (callState)
                {
                    case 0:
                    {
                        stopWaitingSound();
                        // State 0 only stops the sound and posts true to booleanLiveData through
                        // postValue. It leaves the other fields as they were.
                        booleanLiveData.postValue(true);
                    }
                    break;
                    case 1:
                    {
                        // This pending layout sets network quality to 1, unlike the
                        // CallRequestManager pending layout below.
                        startWaitingSound();
                        videoEnabledData.setData(true);
                        speakerData.setData(true);
                        // callType 2 picks the recommend joining text, and any other value,
                        // including 0, picks the waiting text. Each waiting layout below repeats
                        // this choice.
                        if (this.callType == 2){
                            statusTextData.setData(Utils.getApp().getString(R.string.app_call_recommend_joining));
                        }else {
                            statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                        }
                        microphoneData.setData(false);
                        durationData.setData(0l);
                        cameraData.setData(false);
                        connectedData.setData(false);
                        beautyData.setData(true);
                        frontCameraData.setData(false);
                        primaryFlag.setData(false);
                        secondaryFlag.setData(false);
                        remoteDecodedData.setData(false);
                        networkQualityData.setData(1);
                        localPreviewData.setData(false);
                        remoteJoinedData.setData(false);
                        videoReadyData.setData(false);
                    }
                    break;
                    case 2:
                    {
                        // A start time of 0 leaves the microphone off and the duration at 0.
                        // Otherwise the duration is server time minus start time. For example,
                        // 90000 and 60000 give 30000, in the unit both values use.
                        if (call.getStartTime() != 0)
                        {
                            microphoneData.setData(true);
                            durationData.setData(ConfigManager.getInstance().getServerTime() - call.getStartTime());
                            startCountdown();
                        }
                        else
                        {
                            microphoneData.setData(false);
                            durationData.setData(0l);
                        }
                        beautyData.setData(true);
                        // State 2 chooses between the in-call and waiting layouts by isCaller,
                        // while state 3 below chooses by isAccepted.
                        if (call.isCaller())
                        {
                            stopWaitingSound();
                            videoEnabledData.setData(false);
                            speakerData.setData(false);
                            statusTextData.setData(null);
                            cameraData.setData(true);
                            frontCameraData.setData(true);
                            primaryFlag.setData(true);
                            secondaryFlag.setData(true);
                            remoteDecodedData.setData(true);
                            networkQualityData.setData(1);
                            // localPreview is true only when the self user is known and its gender
                            // is 0. A null user gives false.
                            TUser u = SelfRepository.getInstance().getSelfUser();
                            localPreviewData.setData(u != null && u.getGender() == 0);
                            // At most one of remoteJoined and videoReady is true. Remote video
                            // hidden and connected gives remoteJoined, hidden but not connected
                            // gives videoReady, and remote video that is not hidden gives neither.
                            if (CallManager.getInstance().isRemoteVideoHidden())
                            {
                                if (CallManager.getInstance().isConnected())
                                {
                                    remoteJoinedData.setData(true);
                                    videoReadyData.setData(false);
                                }
                                else
                                {
                                    remoteJoinedData.setData(false);
                                    videoReadyData.setData(true);
                                }
                            }
                            else
                            {
                                remoteJoinedData.setData(false);
                                videoReadyData.setData(false);
                            }
                        }
                        else
                        {
                            // A waiting layout in state 2 plays the sound only when the model was
                            // built with waitingSound true, and stops any held sound otherwise.
                            if (waitingSound)
                            {
                                startWaitingSound();
                            }
                            else
                            {
                                stopWaitingSound();
                            }
                            speakerData.setData(true);
                            videoEnabledData.setData(true);
                            if (this.callType == 2){
                                statusTextData.setData(Utils.getApp().getString(R.string.app_call_recommend_joining));
                            }else {
                                statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                            }
                            cameraData.setData(false);
                            frontCameraData.setData(false);
                            primaryFlag.setData(false);
                            secondaryFlag.setData(false);
                            remoteDecodedData.setData(false);
                            // Network quality is 0 in every waiting layout of states 2 and 3 and 1
                            // in their in-call layouts.
                            networkQualityData.setData(0);
                            localPreviewData.setData(false);
                            remoteJoinedData.setData(false);
                            videoReadyData.setData(false);
                        }
                        // Set from isMuted after both branches, so it is updated whichever layout
                        // was chosen.
                        connectedData.setData(call.isMuted());
                    }
                    break;
                    case 3:
                    {
                        // State 3 always stops the sound and never restarts the countdown, so the
                        // duration computed here stays as shown.
                        stopWaitingSound();
                        if (call.getStartTime() != 0)
                        {
                            microphoneData.setData(true);
                            durationData.setData(ConfigManager.getInstance().getServerTime() - call.getStartTime());
                        }
                        else
                        {
                            microphoneData.setData(false);
                            durationData.setData(0l);
                        }
                        beautyData.setData(true);
                        // An accepted call gets the full in-call layout. An unaccepted one gets
                        // the waiting layout without touching the sound, which was already stopped
                        // above.
                        if (call.isAccepted())
                        {
                            videoEnabledData.setData(false);
                            speakerData.setData(false);
                            statusTextData.setData(null);
                            cameraData.setData(true);
                            frontCameraData.setData(true);
                            primaryFlag.setData(true);
                            secondaryFlag.setData(true);
                            remoteDecodedData.setData(true);
                            networkQualityData.setData(1);
                            TUser u = SelfRepository.getInstance().getSelfUser();
                            localPreviewData.setData(u != null && u.getGender() == 0);
                            // The remote video rule is the same as in state 2: hidden and
                            // connected gives remoteJoined, hidden alone gives videoReady, and not
                            // hidden gives neither.
                            if (CallManager.getInstance().isRemoteVideoHidden())
                            {
                                if (CallManager.getInstance().isConnected())
                                {
                                    remoteJoinedData.setData(true);
                                    videoReadyData.setData(false);
                                }
                                else
                                {
                                    remoteJoinedData.setData(false);
                                    videoReadyData.setData(true);
                                }
                            }
                            else
                            {
                                remoteJoinedData.setData(false);
                                videoReadyData.setData(false);
                            }
                        }
                        else
                        {
                            videoEnabledData.setData(true);
                            speakerData.setData(true);
                            if (this.callType == 2){
                                statusTextData.setData(Utils.getApp().getString(R.string.app_call_recommend_joining));
                            }else {
                                statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                            }
                            cameraData.setData(false);
                            frontCameraData.setData(false);
                            primaryFlag.setData(false);
                            secondaryFlag.setData(false);
                            remoteDecodedData.setData(false);
                            networkQualityData.setData(0);
                            localPreviewData.setData(false);
                            remoteJoinedData.setData(false);
                            videoReadyData.setData(false);
                        }
                        connectedData.setData(call.isMuted());
                    }
                    break;
                    default:
                    {
                        // An unknown CallManager state is only logged, and the fields keep their
                        // previous values.
                        CommonUtil.logError("Wrong state: " + callState);
                    }
                    break;
                }
            }
            break;
            case 1:
            {
                // Waiting on CallRequestManager uses the same layout as CallManager state 1, except that
                // network quality is set to 0.
                startWaitingSound();
                videoEnabledData.setData(true);
                speakerData.setData(true);
                if (this.callType == 2){
                    statusTextData.setData(Utils.getApp().getString(R.string.app_call_recommend_joining));
                }else {
                    statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                }
                microphoneData.setData(false);
                durationData.setData(0l);
                cameraData.setData(false);
                connectedData.setData(false);
                beautyData.setData(true);
                frontCameraData.setData(false);
                primaryFlag.setData(false);
                secondaryFlag.setData(false);
                remoteDecodedData.setData(false);
                networkQualityData.setData(0);
                localPreviewData.setData(false);
                remoteJoinedData.setData(false);
                videoReadyData.setData(false);
            }
            break;
            default:
            {
                // An unknown CallRequestManager state is logged, and the fields are left untouched
                // apart from the countdown stopped at the top.
                CommonUtil.logError("Wrong state: " + state);
            }
            break;
        }
    }

    public final void startWaitingSound()
    {
        // A missing "flag" counts as true, so the sound plays unless false was stored. When it is
        // false, soundId stays 0.
        SharedPreferences sharedPreferences=
                Utils.getApp().getSharedPreferences("CallSound", Context.MODE_PRIVATE);
        boolean flag=sharedPreferences.getBoolean("flag",true);
        if (flag){
            if (soundId == 0)
            {
                // The id from addResource is kept for stopWaitingSound. A returned 0 would let a
                // later call add the resource again.
                soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg, true);
            }
        }

    }

    public final void stopWaitingSound()
    {
        if (soundId != 0)
        {
            // Hands the id to setStatus and clears it, so the next startWaitingSound adds the
            // sound again.
            ServiceLocator.get(FileTransferListener.class).setStatus(soundId);
            soundId = 0;
        }
    }
}
