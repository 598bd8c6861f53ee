/*
 * Builds the voice call screen for a matched call. It reads the state code and current
 * VoiceCallInfo from MoLiaoCallManager and turns them into values for the LiveData fields
 * inherited from CallLantaRenViewModel. refreshUi rebuilds every field from scratch on each call,
 * so it can be called again whenever the call changes. getCallStateData ends the call through the
 * same manager, and its Boolean result is passed through unchanged.
 */
package com.evdarex.sliao.ui.call.model;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import util.CommonUtil;

import app.user2.ConfigManager;
import app.user2.MoLiaoCallManager;

import app.model2.VoiceCallInfo;

import io.reactivex.Single;

public class CallMatchLantaRenViewModel extends CallLantaRenViewModel
{
    public CallMatchLantaRenViewModel(TUser callUser)
    {
        super(callUser);
    }

    /**
     * Returns MoLiaoCallManager's hang-up Single directly, so subscribing to this result ends the
     * call rather than querying its state.
     */
    @Override
    public Single<Boolean> getCallStateData()
    {
        return MoLiaoCallManager.getInstance()
                .hangUp();
    }

    @Override
    public void refreshUi()
    {
        // The countdown is stopped first, so that a refresh leaves no timer running unless the new
        // state starts it again. Only state 2 with a non-zero start time restarts it.
        stopCountdown();
        int state = MoLiaoCallManager.getInstance()
                .getState();
        VoiceCallInfo call = MoLiaoCallManager.getInstance()
                .getCall();
        // Only state codes 0 to 3 are handled. Any other value is reported through CommonUtil and
        // leaves every field as it was.
        switch (state)
        {
            case 0:
                // State 0 only signals booleanLiveData. It uses postValue rather than setValue, so
                // delivery is queued to the main thread instead of happening inline.
                booleanLiveData.postValue(true);
                break;
            case 1:
                // State 1 resets every field to its waiting values: waiting text, mic off,
                // duration 0, hands-free on and every other flag false.
                speakingData.setValue(true);
                statusTextData.setValue(Utils.getApp()
                        .getString(R.string.app_call_room_waiting));
                micEnabledData.setValue(false);
                durationData.setValue(0L);

                joinedData.setValue(false);
                connectedData.setValue(false);
                this.handsFreeData.setValue(true);
                recordingData.setValue(false);
                lockedData.setValue(false);
                primaryFlag.setValue(false);
                secondaryFlag.setValue(false);
                break;
            case 2:
                this.handsFreeData.setValue(true);
                // Before the count starts the mic stays off and duration is held at 0.
                if (call.getStartTime() != 0)
                {
                    micEnabledData.setValue(true);
                    // The elapsed time is server time minus the call's start time. For example, a
                    // server time of 1000500 and a start of 1000000 give 500, in whatever unit
                    // both values share.
                    durationData.setValue(ConfigManager.getInstance()
                            .getServerTime() - call.getStartTime());
                    // Only state 2 restarts the countdown, so only this state's duration keeps
                    // ticking after this refresh.
                    startCountdown();
                }
                else
                {
                    micEnabledData.setValue(false);
                    durationData.setValue(0L);
                }

                //对方未接受时显示等待状态
                if (!call.isAccepted())
                {
                    speakingData.setValue(true);
                    statusTextData.setValue(Utils.getApp()
                            .getString(R.string.app_call_room_waiting));
                    joinedData.setValue(false);
                    recordingData.setValue(false);
                    primaryFlag.setValue(false);
                    secondaryFlag.setValue(false);
                }
                else
                {
                    speakingData.setValue(false);
                    statusTextData.setValue(null);
                    joinedData.setValue(true);
                    recordingData.setValue(true);
                    primaryFlag.setValue(true);
                    secondaryFlag.setValue(true);
                }

                // connectedData takes the call's isMuted() value and lockedData takes isCaller(),
                // both as they stand.
                connectedData.setValue(call.isMuted());
                lockedData.setValue(call.isCaller());
                break;
            case 3:
                // State 3 repeats state 2's field updates but never restarts the countdown. Its
                // duration is therefore set once here and stays at that value until the next
                // refresh.
                this.handsFreeData.setValue(true);
                if (call.getStartTime() != 0)
                {
                    micEnabledData.setValue(true);
                    durationData.setValue(ConfigManager.getInstance()
                            .getServerTime() - call.getStartTime());
                }
                else
                {
                    micEnabledData.setValue(false);
                    durationData.setValue(0L);
                }

                //对方未接受时显示等待状态
                if (!call.isAccepted())
                {
                    speakingData.setValue(true);
                    statusTextData.setValue(Utils.getApp()
                            .getString(R.string.app_call_room_waiting));
                    joinedData.setValue(false);
                    recordingData.setValue(false);
                    primaryFlag.setValue(false);
                    secondaryFlag.setValue(false);
                }
                else
                {
                    speakingData.setValue(false);
                    statusTextData.setValue(null);
                    joinedData.setValue(true);
                    recordingData.setValue(true);
                    primaryFlag.setValue(true);
                    secondaryFlag.setValue(true);
                }

                connectedData.setValue(call.isMuted());
                lockedData.setValue(call.isCaller());
                break;
            default:
                // The unknown code is included in the report so it can be traced.
                CommonUtil.reportError("Wrong state: " + state);
                break;
        }
    }
}
