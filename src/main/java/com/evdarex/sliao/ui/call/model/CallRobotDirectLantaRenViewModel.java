/*
 * Voice call view model for a direct call that may first go through a matching phase. While
 * MatchCallManager holds a match, the screen shows waiting values; otherwise refreshUi follows
 * MoLiaoCallManager's state, as the matched-call model does, and adds a looping background sound
 * while waiting. The object registers on the match client when it is built so that
 * MoLiaoCallSuccessNotify can set otherUser and redraw, and it unregisters in onCleared. Gift
 * purchases and gift events only go ahead once otherUser is known. Incoming gift events between
 * self and otherUser are rewritten so that callUser stands in for the other side before they reach
 * roomEventHandler.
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
import app.user2.MoLiaoCallManager;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import app.model2.CountWithExpiry;
import app.model2.VoiceCallInfo;

import app.holder.GiftSentEvent;

import app.inject.ServiceLocator;

import app.api.FileTransferListener;

import io.reactivex.Single;

public class CallRobotDirectLantaRenViewModel extends CallLantaRenViewModel
{
    /**
     * Holds the handle returned by addResource for the background sound. A value of 0 means no
     * sound is held; startBgSound and stopBgSound both test this to avoid starting twice or
     * stopping nothing.
     */
    public int bgSoundId;
    /**
     * Stays null until onMoLiaoCallSuccess sets it. The gift handler returns early and both
     * purchase methods fail while it is null.
     */
    public TUser otherUser;//已经成功双向呼叫的用户

    public CallRobotDirectLantaRenViewModel(TUser callUser)
    {
        super(callUser);
        // This registration pairs with the unregister in onCleared. Until then,
        // onMoLiaoCallSuccess can be delivered to this object.
        MatchCallManager.getInstance()
                .getClient()
                .register(this);
    }

    /**
     * Vibrates the device for 100 ms when the bean's lottery value reaches the configured
     * lucky-gift minimum, then returns the bean unchanged. For example, with a minimum of 10, a
     * lottery of 10 vibrates and 9 does not. With no local config it only returns the bean.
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
        // While a match is pending, ending means stopping the match and then redrawing on success,
        // so the screen reflects the stopped match. Without a match, the call is hung up through
        // MoLiaoCallManager.
        if (MatchCallManager.getInstance()
                .getMatch() != null)
        {
            // subscribeOn schedules the stop on the main thread, which is where refreshUi's
            // setValue calls are made.
            return MatchCallManager.getInstance()
                    .stopMatch()
                    .subscribeOn(SchedulerProvider.mainThread())
                    .doOnSuccess(this::onRobotReady);
        }
        else
        {
            return MoLiaoCallManager.getInstance()
                    .hangUp();
        }
    }

    private void onRobotReady(Boolean isReady) throws Exception
    {
        refreshUi();
    }

    @Override
    public void refreshUi()
    {
        // The countdown is stopped first; only state 2 with a non-null room id starts it again.
        stopCountdown();
        CountWithExpiry match = MatchCallManager.getInstance()
                .getMatch();
        //处于平漫匹配阶段，显示等待状态即可
        if (match != null)
        {
            // The background sound plays during matching, in state 1, and in state 2 before
            // acceptance. It is stopped in state 0, in state 3, and once state 2 is accepted.
            startBgSound();
            this.speakingData.setValue(true);
            this.statusTextData.setValue(Utils.getApp()
                    .getString(R.string.app_call_room_waiting));
            this.micEnabledData.setValue(false);
            this.durationData.setValue(0L);
            this.joinedData.setValue(false);
            this.connectedData.setValue(false);
            this.handsFreeData.setValue(true);
            this.recordingData.setValue(false);
            this.lockedData.setValue(false);
            this.primaryFlag.setValue(false);
            this.secondaryFlag.setValue(false);
        }
        else
        {
            int state = MoLiaoCallManager.getInstance()
                    .getState();
            VoiceCallInfo call = MoLiaoCallManager.getInstance()
                    .getCall();
            switch (state)
            {
                case 0:
                    stopBgSound();
                    // The sound is stopped before the close signal is posted, so nothing keeps
                    // playing after the call ends.
                    booleanLiveData.postValue(true);
                    break;
                case 1:
                    startBgSound();
                    this.speakingData.setValue(true);
                    this.statusTextData.setValue(Utils.getApp()
                            .getString(R.string.app_call_room_waiting));
                    this.micEnabledData.setValue(false);
                    this.durationData.setValue(0L);
                    this.joinedData.setValue(false);
                    this.connectedData.setValue(false);
                    this.handsFreeData.setValue(true);
                    this.recordingData.setValue(false);
                    this.lockedData.setValue(false);
                    this.primaryFlag.setValue(false);
                    this.secondaryFlag.setValue(false);
                    break;
                case 2:
                    this.handsFreeData.setValue(true);
                    // getRoomId() is used both as the null check and as the value subtracted from
                    // server time to get the duration. When it is null, the mic stays off and the
                    // duration stays at 0.
                    if (call.getRoomId() != null)
                    {
                        this.micEnabledData.setValue(true);
                        this.durationData.setValue(ConfigManager.getInstance()
                                .getServerTime() - call.getRoomId());
                        // This is the only place after matching where the countdown restarts.
                        startCountdown();
                    }
                    else
                    {
                        this.micEnabledData.setValue(false);
                        this.durationData.setValue(0L);
                    }
                    //对方未接受时显示等待状态
                    if (!call.isAccepted())
                    {
                        startBgSound();
                        this.speakingData.setValue(true);
                        this.statusTextData.setValue(Utils.getApp()
                                .getString(R.string.app_call_room_waiting));
                        this.joinedData.setValue(false);
                        this.recordingData.setValue(false);
                        this.primaryFlag.setValue(false);
                        this.secondaryFlag.setValue(false);
                    }
                    else
                    {
                        stopBgSound();
                        this.speakingData.setValue(false);
                        this.statusTextData.setValue(null);
                        this.joinedData.setValue(true);
                        this.recordingData.setValue(true);
                        this.primaryFlag.setValue(true);
                        this.secondaryFlag.setValue(true);
                    }
                    // connectedData takes isMuted() and lockedData takes isCaller(), both as they
                    // stand and whether or not the call is accepted.
                    this.connectedData.setValue(call.isMuted());
                    this.lockedData.setValue(call.isCaller());
                    break;
                case 3:
                    // State 3 always stops the sound, even while the other side has not accepted.
                    // Unlike state 2, it does not restart the countdown.
                    stopBgSound();
                    this.handsFreeData.setValue(true);
                    if (call.getRoomId() != null)
                    {
                        this.micEnabledData.setValue(true);
                        this.durationData.setValue(ConfigManager.getInstance()
                                .getServerTime() - call.getRoomId());
                    }
                    else
                    {
                        this.micEnabledData.setValue(false);
                        this.durationData.setValue(0L);
                    }
                    //对方未接受时显示等待状态
                    if (!call.isAccepted())
                    {
                        this.speakingData.setValue(true);
                        this.statusTextData.setValue(Utils.getApp()
                                .getString(R.string.app_call_room_waiting));
                        this.joinedData.setValue(false);
                        this.recordingData.setValue(false);
                        this.primaryFlag.setValue(false);
                        this.secondaryFlag.setValue(false);
                    }
                    else
                    {
                        this.speakingData.setValue(false);
                        this.statusTextData.setValue(null);
                        this.joinedData.setValue(true);
                        this.recordingData.setValue(true);
                        this.primaryFlag.setValue(true);
                        this.secondaryFlag.setValue(true);
                    }
                    this.connectedData.setValue(call.isMuted());
                    this.lockedData.setValue(call.isCaller());
                    break;
                default:
                    // Any state code outside 0 to 3 is reported and leaves every field unchanged.
                    CommonUtil.reportError("Wrong state: " + state);
                    break;
            }
        }
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        // The sound is stopped before unregistering, so no looping sound outlives the view model.
        stopBgSound();
        MatchCallManager.getInstance()
                .getClient()
                .unregister(this);
    }

    /**
     * Does nothing while a handle is held, so repeated refreshes in waiting states do not add the
     * sound again.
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
     * Passes the stored handle to setStatus and then resets it to 0, so a later startBgSound can
     * start the sound afresh. Calling this with no handle does nothing.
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

    /**
     * Runs on the main thread. It stores the user from the notification as otherUser, which
     * enables gift handling and purchases, and then redraws the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallSuccess(MoLiaoCallSuccessNotify e)
    {
        otherUser = e.getData()
                .getUser();
        refreshUi();
    }

    @Override
    public void onLantaRenGiftSent(GiftSentEvent e)
    {
        // The event is dropped unless otherUser and the self user are both known, the gift goes
        // between self and otherUser in either direction, and the gift id exists in the local
        // config.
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

        // For example, with self 5 and otherUser 9, events 5→9 and 9→5 pass, while 5→7 or 9→9 are
        // dropped.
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

        // A new event is built instead of editing the incoming one. Whichever side is otherUser is
        // replaced by callUser, and every other field is copied across.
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
        // The rewritten event keeps the original type and time.
        roomEventHandler.handle(giftSentEvent);
    }

    @Override
    public Single<GiftBagBean> requestGiftBag(long giftId, int giftCount)
    {
        // Before the other user is known, the purchase fails at once, with the "other not joined"
        // string as the error message and no repository call.
        if (otherUser == null)
        {
            return Single.error(new Exception(Utils.getApp()
                    .getString(R.string.app_call_room_other_not_join)));
        }
        // Buys for otherUser, not callUser, passing the fixed argument 1 as given. Each result
        // goes through applyLuckyGiftBonus before it reaches the subscriber.
        return MainRepository.getInstance()
                .buyGift(otherUser.getUserId(), giftId, giftCount, 1)
                .subscribeOn(SchedulerProvider.mainThread())
                .map(CallRobotDirectLantaRenViewModel::applyLuckyGiftBonus);
    }

    @Override
    public Single<GiftShopBean> requestGiftShop(long giftId, int giftCount, double giftPrice)
    {
        if (otherUser == null)
        {
            return Single.error(new Exception(Utils.getApp()
                    .getString(R.string.app_call_room_other_not_join)));
        }
        // This is the shop-price counterpart of requestGiftBag. giftPrice is accepted but not
        // passed to buyGiftShop.
        return MainRepository.getInstance()
                .buyGiftShop(otherUser.getUserId(), giftId, giftCount, 1)
                .subscribeOn(SchedulerProvider.mainThread())
                .map(CallRobotDirectLantaRenViewModel::applyLuckyGiftBonus);
    }
}
