/*
 * Drives the voice call screen for a direct call. It turns the state of CallRequestManager and
 * MoLiaoCallManager into the LiveData fields inherited from the parent. refreshUi reads both
 * managers again and resets the fields on each run. It runs in the constructor, on each
 * MoLiaoCallStateChangedEvent, and after a pending request is ended through getCallStateData. The
 * handlers receive events through the CallRequestManager client, which is registered in the
 * constructor and unregistered in onCleared. A waiting sound is tracked through soundId: refreshUi
 * starts and stops it as the state moves, and onCleared releases it.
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

import app.holder.MoLiaoCallStateChangedEvent;

import app.user2.CallRequestManager;
import app.user2.ConfigManager;
import app.user2.MoLiaoCallManager;

import app.model2.VoiceCallInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.inject.ServiceLocator;

import app.api.FileTransferListener;

import util.CommonUtil;

import io.reactivex.Single;

/**
 * Voice room view model for direct calls. CallRequestManager state 1 is handled here. State 0 hands off
 * to MoLiaoCallManager, and its own state then drives the UI.
 */
public class CallDirectLantaRenViewModel extends CallLantaRenViewModel
{
    /**
     * Read only when MoLiaoCallManager is in state 2 and the call is not accepted. Both pending
     * layouts, CallRequestManager state 1 and MoLiaoCallManager state 1, start the sound whatever
     * this holds, subject to the stored preference.
     */
    public final boolean waitingSound;
    /**
     * Id returned when the waiting sound was added, or 0 when none is held. Both sound methods use
     * 0 as their guard, so a held sound is not added a second time and an empty id is not passed
     * to setStatus.
     */
    public int soundId;

    /**
     * refreshUi runs before the model registers, so the first values come from the managers'
     * current state, and later events refresh them again.
     */
    public CallDirectLantaRenViewModel(TUser p, boolean waitingSound)
    {
        super(p);
        this.waitingSound = waitingSound;
        refreshUi();
        CallRequestManager.getInstance().getClient().register(this);
    }

    @Override
    public Single<Boolean> getCallStateData()
    {
        // The owner of the call is chosen from CallRequestManager's state at the moment of the
        // call. State 0 returns MoLiaoCallManager.hangUp unchanged, with no refresh chained, so
        // the fields change only when a MoLiaoCallStateChangedEvent arrives.
        int state = CallRequestManager.getInstance().getState();
        switch (state)
        {
            case 0:
            {
                return MoLiaoCallManager.getInstance().hangUp();
            }
            case 1:
            {
                // observeOn moves the success onto the main thread before onStateRequeried runs
                // refreshUi. The Boolean result is ignored, and both managers are read afresh.
                return CallRequestManager.getInstance().endCall()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(this::onStateRequeried);
            }
            default:
            {
                CommonUtil.logError("Wrong state: " + state);
                // Any state other than 0 or 1 is logged and returned as an error Single, so
                // subscribers get onError instead of a value.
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
        // stopWaitingSound releases a sound that is still held when the model is cleared.
        // Unregistering stops further handler calls on the cleared model.
        super.onCleared();
        stopWaitingSound();
        CallRequestManager.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTCallTimeout(MoLiaoMQTTCallTimeoutNotify notify)
    {
        // A timeout shows the same refused message as an explicit refusal. Neither handler changes
        // any field, so the layout is left to refreshUi.
        showToast(Utils.getApp().getString(R.string.app_call_direct_refused));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefused(MoLiaoCallRefusedNotify notify)
    {
        showToast(Utils.getApp().getString(R.string.app_call_direct_refused));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event)
    {
        refreshUi();
    }

    @Override
    public void refreshUi()
    {
        // Every refresh stops the countdown first. Only MoLiaoCallManager state 2 with a nonzero
        // start time starts it again, so in every other state the duration shown is a fixed value.
        stopCountdown();
        int state = CallRequestManager.getInstance().getState();
        switch (state)
        {
            case 0:
            {
                // Both values are read before the inner switch. States 2 and 3 dereference call,
                // so they need getCall to be non-null in those states.
                int callState = MoLiaoCallManager.getInstance().getState();
                VoiceCallInfo call = MoLiaoCallManager.getInstance().getCall();
                switch (callState)
                {
                    case 0:
                    {
                        stopWaitingSound();
                        // Call state 0 only stops the sound and posts true to booleanLiveData. It
                        // uses postValue where the other fields use setData, and it changes no
                        // other field.
                        booleanLiveData.postValue(true);
                    }
                    break;
                    case 1:
                    {
                        // This is the same pending layout as CallRequestManager state 1 below: mic
                        // off, zero duration, waiting text, and joined, recording and both flags
                        // off.
                        startWaitingSound();
                        speakingData.setData(true);
                        statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                        micEnabledData.setData(false);
                        durationData.setData(0l);
                        joinedData.setData(false);
                        connectedData.setData(false);
                        handsFreeData.setData(true);
                        recordingData.setData(false);
                        lockedData.setData(false);
                        primaryFlag.setData(false);
                        secondaryFlag.setData(false);
                    }
                    break;
                    case 2:
                    {
                        handsFreeData.setData(true);
                        // A start time of 0 means no start is known, so the mic stays off and the
                        // duration shows 0. Otherwise the duration is server time minus start
                        // time. For example, 125000 and 120000 give 5000, in whatever unit the two
                        // values share.
                        if (call.getStartTime() != 0)
                        {
                            micEnabledData.setData(true);
                            durationData.setData(ConfigManager.getInstance().getServerTime() - call.getStartTime());
                            startCountdown();
                        }
                        else
                        {
                            micEnabledData.setData(false);
                            durationData.setData(0l);
                        }
                        // An accepted call clears the waiting text and turns on joined, recording
                        // and both flags. Otherwise the waiting layout stays, and the sound
                        // follows waitingSound.
                        if (call.isAccepted())
                        {
                            stopWaitingSound();
                            speakingData.setData(false);
                            statusTextData.setData(null);
                            joinedData.setData(true);
                            recordingData.setData(true);
                            primaryFlag.setData(true);
                            secondaryFlag.setData(true);
                        }
                        else
                        {
                            if (waitingSound)
                            {
                                startWaitingSound();
                            }
                            else
                            {
                                stopWaitingSound();
                            }
                            speakingData.setData(true);
                            statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                            joinedData.setData(false);
                            recordingData.setData(false);
                            primaryFlag.setData(false);
                            secondaryFlag.setData(false);
                        }
                        connectedData.setData(call.isMuted());
                        lockedData.setData(call.isCaller());
                    }
                    break;
                    case 3:
                    {
                        // State 3 matches state 2 except that the sound is always stopped and the
                        // countdown is not restarted, so the duration stays at the value computed
                        // here.
                        stopWaitingSound();
                        handsFreeData.setData(true);
                        if (call.getStartTime() != 0)
                        {
                            micEnabledData.setData(true);
                            durationData.setData(ConfigManager.getInstance().getServerTime() - call.getStartTime());
                        }
                        else
                        {
                            micEnabledData.setData(false);
                            durationData.setData(0l);
                        }
                        if (call.isAccepted())
                        {
                            speakingData.setData(false);
                            statusTextData.setData(null);
                            joinedData.setData(true);
                            recordingData.setData(true);
                            primaryFlag.setData(true);
                            secondaryFlag.setData(true);
                        }
                        else
                        {
                            speakingData.setData(true);
                            statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                            joinedData.setData(false);
                            recordingData.setData(false);
                            primaryFlag.setData(false);
                            secondaryFlag.setData(false);
                        }
                        connectedData.setData(call.isMuted());
                        lockedData.setData(call.isCaller());
                    }
                    break;
                    default:
                    {
                        CommonUtil.logError("Wrong state: " + callState);
                    }
                }
            }
            break;
            case 1:
            {
                // While the request is pending, the call has not reached MoLiaoCallManager yet, so
                // every field gets its waiting value and the sound starts.
                startWaitingSound();
                speakingData.setData(true);
                statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
                micEnabledData.setData(false);
                durationData.setData(0l);
                joinedData.setData(false);
                connectedData.setData(false);
                handsFreeData.setData(true);
                recordingData.setData(false);
                lockedData.setData(false);
                primaryFlag.setData(false);
                secondaryFlag.setData(false);
            }
            break;
            default:
            {
                // An unknown state is only logged. The fields keep their previous values, but the
                // countdown stopped above stays stopped.
                CommonUtil.logError("Wrong state: " + state);
            }
        }
    }

    public final void startWaitingSound()
    {
        SharedPreferences sharedPreferences=
                Utils.getApp().getSharedPreferences("CallSound", Context.MODE_PRIVATE);
        // A missing flag counts as true, so the sound plays unless false was stored. When the flag
        // is false, soundId stays 0 and stopWaitingSound does nothing.
        boolean flag=sharedPreferences.getBoolean("flag",true);
        if (flag){
            if (soundId == 0)
            {
                // The returned id is kept so stopWaitingSound can hand it back. If addResource
                // returned 0, the next call would add the resource again.
                soundId = ServiceLocator.get(FileTransferListener.class).addResource(R.raw.app_sound_call_direct_bg, true);
            }
        }
    }

    public final void stopWaitingSound()
    {
        if (soundId != 0)
        {
            // The id is handed to setStatus and then cleared, so a later startWaitingSound adds
            // the sound anew.
            ServiceLocator.get(FileTransferListener.class).setStatus(soundId);
            soundId = 0;
        }
    }
}
