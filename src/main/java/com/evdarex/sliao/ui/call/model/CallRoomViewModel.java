/*
 * Base for call room view models: it holds the given user, plays gift animations for gifts
 * exchanged with that user and offers gift purchase Singles. The constructor calls the overridable
 * initFields, stores callUser and registers on MainRepository's client; onCleared releases the
 * gift player and unregisters. Purchase results move to the main thread and pass through a check
 * that vibrates for 100 ms when the lottery value reaches the configured minimum.
 */
package com.evdarex.sliao.ui.call.model;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.lifecycle.MutableLiveData;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.uikit.lifecycle.LifecycleToastViewModel;

import org.greenrobot.eventbus.Subscribe;

import app.holder.GiftSentEvent;

import viewmodel.GiftShowViewModel;

import livedata.StateLiveData;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import com.blankj.utilcode.util.VibrateUtils;

public class CallRoomViewModel extends LifecycleToastViewModel {
    /**
     * initFields runs before callUser is assigned, so overrides must not read callUser; this
     * class's own field initializers have already run by then.
     */
    public CallRoomViewModel(TUser callUser) {
        initFields();
        this.callUser = callUser;
        MainRepository.getInstance().getClient().register(this);
    }

    public final MutableLiveData<Boolean> booleanLiveData = new MutableLiveData<>();

    public void initFields() {
    }

    /**
     * Nothing is sent until the caller subscribes. observeOn comes before map, so
     * checkLuckyGiftBag and its vibration run on the main thread.
     */
    public Single<GiftBagBean> requestGiftBag(long giftId, int giftBonus) {
        return MainRepository.getInstance()
                .buyGift(callUser.getUserId(), giftId, giftBonus, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CallRoomViewModel::checkLuckyGiftBag);
    }

    public Single<GiftShopBean> requestGiftShop(long giftId, int giftBonusId, double basePrice) {
        return MainRepository.getInstance()
                .buyGiftShop(callUser.getUserId(), giftId, giftBonusId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .map(CallRoomViewModel::checkLuckyGiftShop);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        roomEventHandler.release();
        MainRepository.getInstance().getClient().unregister(this);
    }

    /**
     * A null local config means no vibration. The comparison is inclusive: a minimum of 500
     * vibrates for a lottery of 500 but not for 499. The bean is returned unchanged.
     */
    public static GiftBagBean checkLuckyGiftBag(GiftBagBean bean) throws Exception {
        ConfigBean map = ShopManager.getInstance().getLocalConfig();
        if (map != null && bean.getLottery() >= map.getLuckyGiftMinLottery()) {
            VibrateUtils.vibrate(100L);
        }
        return bean;
    }

    public static GiftShopBean checkLuckyGiftShop(GiftShopBean bean) throws Exception {
        ConfigBean map = ShopManager.getInstance().getLocalConfig();
        if (map != null && bean.getLottery() >= map.getLuckyGiftMinLottery()) {
            VibrateUtils.vibrate(100L);
        }
        return bean;
    }

    public TUser callUser;

    public GiftShowViewModel getRoomEventHandler() {
        return roomEventHandler;
    }

    public MutableLiveData<Boolean> getBooleanLiveData() {
        return booleanLiveData;
    }

    public final StateLiveData<Boolean> primaryFlag = new StateLiveData<>();

    public StateLiveData<Boolean> getPrimaryFlag() {
        return primaryFlag;
    }

    public final StateLiveData<Boolean> secondaryFlag = new StateLiveData<>();

    public StateLiveData<Boolean> getSecondaryFlag() {
        return secondaryFlag;
    }

    /**
     * Created by a field initializer, so it exists before initFields runs; paused and resumed with
     * the lifecycle and released in onCleared.
     */
    public final GiftShowViewModel roomEventHandler = new GiftShowViewModel();

    @Override
    public void onPause() {
        super.onPause();
        roomEventHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        roomEventHandler.resume();
    }

    /**
     * && binds tighter than ||, so only gifts from self to callUser or from callUser to self pass.
     * A gift whose id is missing from the local config, or any gift while the config is null, is
     * not played.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLantaRenGiftSent(GiftSentEvent event) {
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self != null && event.getData().getSender().getUserId() == self.getUserId() && event.getData().getReceiver().getUserId() == callUser.getUserId()
                || event.getData().getSender().getUserId() == callUser.getUserId() && self != null && event.getData().getReceiver().getUserId() == self.getUserId()) {
            ConfigBean config = ShopManager.getInstance().getLocalConfig();
            if (config == null) {
                return;
            }
            if (config.getGiftById(event.getData().getGift().getId()) == null) {
                return;
            }
            roomEventHandler.play(event);
        }
    }
}
