/*
 * Drives the video call screen for a matched call and reads CallManager alone. Its state and
 * VideoCallInfo decide each LiveData field, and ending the call goes straight to
 * CallManager.endCall. Unlike the direct variants, it registers for no events and holds no waiting
 * sound. The constructor only passes the user to the parent, and nothing in this class calls
 * refreshUi, so its fields change only when a caller invokes it.
 */
package com.evdarex.sliao.ui.call.model;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import app.user2.CallManager;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import app.model2.VideoCallInfo;

import util.CommonUtil;

import io.reactivex.Single;

public class CallMatchVideoRoomViewModel extends CallVideoRoomViewModel
{
    public CallMatchVideoRoomViewModel(TUser p)
    {
        super(p);
    }

    @Override
    public Single<Boolean> getCallStateData()
    {
        // The Single from CallManager is returned unchanged, with no refresh chained, so the
        // fields keep their values until refreshUi is called again.
        return CallManager.getInstance().endCall();
    }

    @Override
    public void refreshUi()
    {
        // The countdown is stopped on every refresh and restarted only in state 2 with a nonzero
        // start time, so state 3 shows a fixed duration.
        stopCountdown();
        int state = CallManager.getInstance().getState();
        // call is read for every state but dereferenced only in states 2 and 3, which need getCall
        // to be non-null.
        VideoCallInfo call = CallManager.getInstance().getCall();
        switch (state)
        {
            case 0:
            {
                // State 0 posts true to booleanLiveData through postValue and changes no other
                // field.
                booleanLiveData.postValue(true);
            }
            break;
            case 1:
            {
                // This waiting layout sets network quality to 0, as do the waiting layouts of
                // states 2 and 3.
                videoEnabledData.setData(true);
                speakerData.setData(true);
                statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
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
            case 2:
            {
                // A start time of 0 keeps the microphone off and the duration at 0. Otherwise the
                // duration is server time minus start time. For example, 48000 and 45000 give
                // 3000.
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
                // Both states 2 and 3 choose their layout by isAccepted. An accepted call gets
                // camera, flags, decoded video and network quality 1, and an unaccepted one gets
                // the waiting text with all of these off.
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
                    // True only for a known self user whose gender is 0. A null user gives false.
                    localPreviewData.setData(u != null && u.getGender() == 0);
                    // At most one of remoteJoined and videoReady is true. Remote video hidden
                    // and connected gives remoteJoined, hidden only gives videoReady, and not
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
                    speakerData.setData(true);
                    videoEnabledData.setData(true);
                    statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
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
                // Set from isMuted after the accepted check, so both layouts update it.
                connectedData.setData(call.isMuted());
            }
            break;
            case 3:
            {
                // State 3 repeats state 2 except that the countdown stopped at the top is not
                // started again.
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
                    // This is the same remote visibility rule as in state 2, so at most one of
                    // remoteJoined and videoReady is true.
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
                    statusTextData.setData(Utils.getApp().getString(R.string.app_call_room_waiting));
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
                // An unknown state is only logged. Fields keep their values, and the countdown
                // stays stopped.
                CommonUtil.logError("Wrong state: " + state);
            }
        }
    }
}
