/*
 * Video call view model for a direct call that may first go through a matching phase. While
 * MatchCallManager holds a match, the screen shows waiting values; otherwise refreshUi follows
 * CallManager's state code and current VideoCallInfo. A looping background sound tracks the
 * waiting phases through bgSoundId. The object registers on the match client when it is built so
 * that MoLiaoCallSuccessNotify can set otherUser, which both gift purchases and gift event
 * rewriting need; onCleared stops the sound and unregisters. The notification handler here only
 * records the user and does not redraw.
 */
package com.evdarex.sliao.ui.call.model;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.xiayueapp.love.R;

import com.blankj.utilcode.util.VibrateUtils;

import org.greenrobot.eventbus.Subscribe;

import util.CommonUtil;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.MatchCallManager;
import app.user2.CallManager;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import app.model2.CountWithExpiry;
import app.model2.VideoCallInfo;

import app.holder.GiftSentEvent;

import app.inject.ServiceLocator;

import app.api.FileTransferListener;

import io.reactivex.Single;

public class CallRobotDirectVideoRoomViewModel extends CallVideoRoomViewModel
{
    /**
     * Holds the handle returned by addResource. A value of 0 means no sound is held, and the start
     * and stop methods test for that.
     */
    public int bgSoundId;
    /**
     * Stays null until onMoLiaoCallSuccess sets it. Gift events are ignored and purchases fail
     * until then.
     */
    public TUser otherUser;//已经成功双向呼叫的用户

    public CallRobotDirectVideoRoomViewModel(TUser callUser)
    {
        super(callUser);
        // This registration pairs with the unregister in onCleared, which keeps notifications from
        // reaching this object after it is cleared.
        MatchCallManager.getInstance()
                .getClient()
                .register(this);
    }

    /**
     * Vibrates for 100 ms when the lottery value is at or above the configured lucky-gift minimum;
     * for example, minimum 10 and lottery 12 vibrates. It returns the same bean in every case,
     * including when there is no local config.
     */
    public static GiftBagBean applyLuckyGiftBonus(GiftBagBean bean) throws Exception
    {
        ConfigBean config = ShopManager.getInstance()
                .getLocalConfig();
        if (config != null && bean.getLottery() >= config.getLuckyGiftMinLottery())
        {
            VibrateUtils.vibrate(100L);
        }
        return bean;
    }

    /**
     * Applies the same threshold check as the GiftBagBean overload, here to shop purchase results.
     */
    public static GiftShopBean applyLuckyGiftBonus(GiftShopBean bean) throws Exception
    {
        ConfigBean config = ShopManager.getInstance()
                .getLocalConfig();
        if (config != null && bean.getLottery() >= config.getLuckyGiftMinLottery())
        {
            VibrateUtils.vibrate(100L);
        }
        return bean;
    }

    @Override
    public Single<Boolean> getCallStateData()
    {
        // With a match pending, ending stops the match on the main thread and then redraws.
        // Without a match, the call is ended through CallManager instead.
        if (MatchCallManager.getInstance()
                .getMatch() != null)
        {
            return MatchCallManager.getInstance()
                    .stopMatch()
                    .subscribeOn(SchedulerProvider.mainThread())
                    .doOnSuccess(this::onRobotReady);
        }
        else
        {
            return CallManager.getInstance()
                    .endCall();
        }
    }

    private void onRobotReady(Boolean isReady) throws Exception
    {
        // The isReady value is ignored; any success just triggers a full redraw.
        refreshUi();
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        // The sound is stopped before unregistering, so no loop keeps playing once the view model
        // is cleared.
        stopBgSound();
        MatchCallManager.getInstance()
                .getClient()
                .unregister(this);
    }

    @Override
    public void refreshUi()
    {
        // The countdown is stopped first, so only state 2 with a non-null room id leaves it
        // running after the refresh.
        stopCountdown();
        CountWithExpiry match = MatchCallManager.getInstance()
                .getMatch();
        if (match != null)
        {
            // Matching shows the full waiting set: the video-enabled and speaker flags on, beauty
            // on, network quality 0, and every other visual flag false.
            startBgSound();
            this.videoEnabledData.setValue(true);
            this.speakerData.setValue(true);
            this.statusTextData.setValue(Utils.getApp()
                    .getString(R.string.app_call_room_waiting));
            this.microphoneData.setValue(false);
            this.durationData.setValue(0L);

            this.cameraData.setValue(false);
            this.connectedData.setValue(false);
            this.beautyData.setValue(true);
            this.frontCameraData.setValue(false);
            this.primaryFlag.setValue(false);
            this.secondaryFlag.setValue(false);
            this.remoteDecodedData.setValue(false);
            this.networkQualityData.setValue(0);
            this.localPreviewData.setValue(false);
            this.remoteJoinedData.setValue(false);
            this.videoReadyData.setValue(false);
        }
        else
        {
            // From here the state code drives the layout. Codes 0 to 3 are handled, and anything
            // else is reported.
            int state = CallManager.getInstance()
                    .getState();
            VideoCallInfo call = CallManager.getInstance()
                    .getCall();
            switch (state)
            {
                case 0:
                    stopBgSound();
                    // State 0 stops the sound and posts the close signal. postValue queues
                    // delivery to the main thread instead of setting the value inline.
                    booleanLiveData.postValue(true);
                    break;
                case 1:
                    // State 1 sets exactly the same values as the matching phase, including
                    // restarting the sound.
                    startBgSound();
                    this.videoEnabledData.setValue(true);
                    this.speakerData.setValue(true);
                    this.statusTextData.setValue(Utils.getApp()
                            .getString(R.string.app_call_room_waiting));
                    this.microphoneData.setValue(false);
                    this.durationData.setValue(0L);

                    this.cameraData.setValue(false);
                    this.connectedData.setValue(false);
                    this.beautyData.setValue(true);
                    this.frontCameraData.setValue(false);
                    this.primaryFlag.setValue(false);
                    this.secondaryFlag.setValue(false);
                    this.remoteDecodedData.setValue(false);
                    this.networkQualityData.setValue(0);
                    this.localPreviewData.setValue(false);
                    this.remoteJoinedData.setValue(false);
                    this.videoReadyData.setValue(false);
                    break;
                case 2:
                    // getRoomId() is both the null check and the value subtracted from server time
                    // to get the duration. When it is null, the microphone stays off and the
                    // duration is 0.
                    if (call.getRoomId() != null)
                    {
                        this.microphoneData.setValue(true);
                        this.durationData.setValue(ConfigManager.getInstance()
                                .getServerTime() - call.getRoomId());
                        // Only state 2 restarts the countdown. State 3 sets the duration once and
                        // leaves it fixed.
                        startCountdown();
                    }
                    else
                    {
                        this.microphoneData.setValue(false);
                        this.durationData.setValue(0L);
                    }

                    // beautyData is set to true in every branch that touches it.
                    this.beautyData.setValue(true);
                    //对方未接受时显示等待状态
                    if (!call.isAccepted())
                    {
                        startBgSound();
                        this.speakerData.setValue(true);
                        this.videoEnabledData.setValue(true);
                        this.statusTextData.setValue(Utils.getApp()
                                .getString(R.string.app_call_room_waiting));
                        this.cameraData.setValue(false);
                        this.frontCameraData.setValue(false);
                        this.primaryFlag.setValue(false);
                        this.secondaryFlag.setValue(false);
                        this.remoteDecodedData.setValue(false);
                        this.networkQualityData.setValue(0);
                        this.localPreviewData.setValue(false);
                        this.remoteJoinedData.setValue(false);
                        this.videoReadyData.setValue(false);
                    }
                    else
                    {
                        // Once accepted, the sound stops and the display values flip:
                        // video-enabled and speaker go false; camera, front camera, both flags and
                        // remote-decoded go true; network quality becomes 1.
                        stopBgSound();
                        this.videoEnabledData.setValue(false);
                        this.speakerData.setValue(false);
                        this.statusTextData.setValue(null);
                        this.cameraData.setValue(true);
                        this.frontCameraData.setValue(true);
                        this.primaryFlag.setValue(true);
                        this.secondaryFlag.setValue(true);
                        this.remoteDecodedData.setValue(true);
                        this.networkQualityData.setValue(1);
                        TUser selfUser = SelfRepository.getInstance()
                                .getSelfUser();
                        // Local preview is on only when a self user exists and that user's gender
                        // value is 0. With no self user, it is off.
                        this.localPreviewData.setValue(selfUser != null && selfUser.getGender() == 0);
                        // Remote video hidden and connected sets remoteJoined; hidden but not
                        // connected sets videoReady; not hidden clears both. At most one is ever true.
                        if (CallManager.getInstance()
                                .isRemoteVideoHidden())
                        {
                            if (CallManager.getInstance()
                                    .isConnected())
                            {
                                this.remoteJoinedData.setValue(true);
                                this.videoReadyData.setValue(false);
                            }
                            else
                            {
                                this.remoteJoinedData.setValue(false);
                                this.videoReadyData.setValue(true);
                            }
                        }
                        else
                        {
                            this.remoteJoinedData.setValue(false);
                            this.videoReadyData.setValue(false);
                        }
                    }
                    // connectedData takes the call's isMuted() value as it stands, whichever
                    // branch ran above.
                    this.connectedData.setValue(call.isMuted());
                    break;
                case 3:
                    // State 3 always stops the sound, including on the callee's waiting branch
                    // below.
                    stopBgSound();
                    if (call.getRoomId() != null)
                    {
                        this.microphoneData.setValue(true);
                        this.durationData.setValue(ConfigManager.getInstance()
                                .getServerTime() - call.getRoomId());
                    }
                    else
                    {
                        this.microphoneData.setValue(false);
                        this.durationData.setValue(0L);
                    }

                    this.beautyData.setValue(true);

                    // In state 3, the layout depends on isCaller() rather than isAccepted(). The
                    // caller gets the connected values and the callee gets the waiting values,
                    // without the background sound.
                    if (call.isCaller())
                    {
                        this.videoEnabledData.setValue(false);
                        this.speakerData.setValue(false);
                        this.statusTextData.setValue(null);
                        this.cameraData.setValue(true);
                        this.frontCameraData.setValue(true);
                        this.primaryFlag.setValue(true);
                        this.secondaryFlag.setValue(true);
                        this.remoteDecodedData.setValue(true);
                        this.networkQualityData.setValue(1);
                        TUser selfUser = SelfRepository.getInstance()
                                .getSelfUser();
                        // The same local preview rule as in state 2: a self user must exist and
                        // its gender value must be 0.
                        this.localPreviewData.setValue(selfUser != null && selfUser.getGender() == 0);
                        // The same remote-video rule as in state 2: at most one of remoteJoined
                        // and videoReady ends up true.
                        if (CallManager.getInstance()
                                .isRemoteVideoHidden())
                        {
                            if (CallManager.getInstance()
                                    .isConnected())
                            {
                                this.remoteJoinedData.setValue(true);
                                this.videoReadyData.setValue(false);
                            }
                            else
                            {
                                this.remoteJoinedData.setValue(false);
                                this.videoReadyData.setValue(true);
                            }
                        }
                        else
                        {
                            this.remoteJoinedData.setValue(false);
                            this.videoReadyData.setValue(false);
                        }
                    }
                    else
                    {
                        // The callee in state 3 sees the waiting values, but the sound stays
                        // stopped because it was stopped at the top of this case.
                        this.videoEnabledData.setValue(true);
                        this.speakerData.setValue(true);
                        this.statusTextData.setValue(Utils.getApp()
                                .getString(R.string.app_call_room_waiting));
                        this.cameraData.setValue(false);
                        this.frontCameraData.setValue(false);
                        this.primaryFlag.setValue(false);
                        this.secondaryFlag.setValue(false);
                        this.remoteDecodedData.setValue(false);
                        this.networkQualityData.setValue(0);
                        this.localPreviewData.setValue(false);
                        this.remoteJoinedData.setValue(false);
                        this.videoReadyData.setValue(false);
                    }
                    // connectedData again takes isMuted() as it stands.
                    this.connectedData.setValue(call.isMuted());
                    break;
                default:
                    // The unknown code is reported and the fields keep their previous values.
                    CommonUtil.reportError("Wrong state: " + state);
                    break;
            }
        }
    }

    /**
     * Only records the user from the notification. Gift actions become possible afterwards, but
     * the screen is not redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallSuccess(MoLiaoCallSuccessNotify e)
    {
        otherUser = e.getData()
                .getUser();
    }

    @Override
    public void onLantaRenGiftSent(GiftSentEvent e)
    {
        // The event is dropped unless otherUser and the self user are known, the gift goes between
        // those two users in either direction, and the gift id exists in the local config.
        if (otherUser == null)
        {
            return;
        }

        TUser self = SelfRepository.getInstance()
                .getSelfUser();
        if (self == null)
        {
            return;
        }

        long selfId = self.getUserId();

        // For example, with self 5 and otherUser 9, events 5→9 and 9→5 pass, while 5→7 or 9→5 with
        // an unknown gift id are dropped.
        if (!((e.getData()
                .getSender()
                .getUserId() == selfId && e.getData()
                .getReceiver()
                .getUserId() == otherUser.getUserId()) || (e.getData()
                .getSender()
                .getUserId() == otherUser.getUserId() && e.getData()
                .getReceiver()
                .getUserId() == selfId)))
        {
            return;
        }
        ConfigBean config = ShopManager.getInstance()
                .getLocalConfig();
        if (config == null)
        {
            return;
        }
        if (config.getGiftById(e.getData()
                .getGift()
                .getId()) == null)
        {
            return;
        }

        // A new event is built instead of editing the incoming one. The otherUser side becomes
        // callUser, and all other fields are copied unchanged.
        GiftSentEvent.Data d = new GiftSentEvent.Data();
        //需要替换sender为CallUser
        if (e.getData()
                .getSender()
                .getUserId() == otherUser.getUserId())
        {
            // otherUser sent the gift, so callUser appears as the sender and the receiver is kept.
            d.setSender(callUser);
            d.setReceiver(e.getData()
                    .getReceiver());
        }
        else
        {
            // Self sent the gift, so the sender is kept and callUser appears as the receiver.
            d.setSender(e.getData()
                    .getSender());
            d.setReceiver(callUser);
        }
        d.setGift(e.getData()
                .getGift());
        d.setAmount(e.getData()
                .getAmount());
        d.setPrice(e.getData()
                .getPrice());
        d.setLottery(e.getData()
                .getLottery());
        d.setSrcGift(e.getData()
                .getSrcGift());
        d.setExtra(e.getData()
                .getExtra());
        d.setComboCount(e.getData()
                .getComboCount());
        GiftSentEvent giftSentEvent = new GiftSentEvent();
        giftSentEvent.setType(e.getType());
        giftSentEvent.setTime(e.getTime());
        giftSentEvent.setData(d);
        // The rewritten event keeps the original type and time before it is passed to
        // roomEventHandler.
        roomEventHandler.handle(giftSentEvent);
    }

    @Override
    public Single<GiftBagBean> requestGiftBag(long giftId, int giftCount)
    {
        // Fails at once with the "other not joined" string while otherUser is null, and the
        // repository is not called.
        if (otherUser == null)
        {
            return Single.error(new Exception(Utils.getApp()
                    .getString(R.string.app_call_room_other_not_join)));
        }
        // Buys for otherUser with the fixed argument 1, then runs each result through
        // applyLuckyGiftBonus.
        return MainRepository.getInstance()
                .buyGift(otherUser.getUserId(), giftId, giftCount, 1)
                .subscribeOn(SchedulerProvider.mainThread())
                .map(CallRobotDirectVideoRoomViewModel::applyLuckyGiftBonus);
    }

    @Override
    public Single<GiftShopBean> requestGiftShop(long giftId, int giftCount, double giftPrice)
    {
        // Takes the same early failure path as requestGiftBag. giftPrice is accepted but not
        // passed to buyGiftShop.
        if (otherUser == null)
        {
            return Single.error(new Exception(Utils.getApp()
                    .getString(R.string.app_call_room_other_not_join)));
        }
        return MainRepository.getInstance()
                .buyGiftShop(otherUser.getUserId(), giftId, giftCount, 1)
                .subscribeOn(SchedulerProvider.mainThread())
                .map(CallRobotDirectVideoRoomViewModel::applyLuckyGiftBonus);
    }


    /**
     * Does nothing while a handle is held, so repeated waiting refreshes do not stack sounds.
     */
    public final void startBgSound()
    {
        if (bgSoundId == 0)
        {
            bgSoundId = ServiceLocator.get(FileTransferListener.class)
                    .addResource(R.raw.app_sound_call_direct_bg, true);
        }
    }

    /**
     * Passes the handle to setStatus and then clears it to 0, so startBgSound can add the sound
     * again later. With no handle, this does nothing.
     */
    public final void stopBgSound()
    {
        if (bgSoundId != 0)
        {
            ServiceLocator.get(FileTransferListener.class)
                    .setStatus(bgSoundId);
            bgSoundId = 0;
        }
    }
}
