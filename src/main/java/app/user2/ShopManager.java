/*
 * Serves shop, payment, config, voice template and notice data, mostly as thin Rx wrappers over
 * API classes, with small caches for room config and templates. The gift shop methods load the
 * hall config, fetch one shop's goods and match each good to a gift from that config. The
 * constructor registers with three config caches and LoginManager; the config events those produce
 * and type 2008 notifications are re-posted on this manager's own client, so screens listen in one
 * place.
 */
package app.user2;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.ChannelsBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.NotifyBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.OrderState;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.ExchangeBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.ReportBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.TemplatesBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.MemberDeleteBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.NoticeListBean;
import com.evdarex.datacenter.notify.GameRoomListChangedNotify;

import org.greenrobot.eventbus.Subscribe;

import app.upload.FileUploader;
import app.upload.MediaFile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.CommonUtil;

import startup.StringRes;

import app.store.SharedCache;
import app.store.VoiceConfigCache;
import app.store.LantaRenConfigManager;
import app.store.VoiceTemplatesCache;

import app.model2.ConfigItem;
import app.model2.GiftPriceInfo;
import app.model2.VirtualGood;

import app.holder.AdventureConfigEvent;
import app.holder.ConfigHolder;
import app.holder.MessageEvent;
import app.holder.VoiceConfigEvent;

import app.shop.GoodsApi;
import app.notice3.NoticeApi;
import app.pay.PayApi;
import app.lantaren.LantaRenApi;
import app.inject.ServiceLocator;
import guild.GuildMemberDelete;
import app.voice.UserVoiceApi;
import app.mall.VirtualMallApi;

import result.ApiResult;

import io.reactivex.Single;

public class ShopManager extends BaseCallManager implements NotifyListener {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ShopManager INSTANCE = null;

    /**
     * Registration happens here, so forwarding starts with the first getInstance call rather than
     * at app start.
     */
    public ShopManager() {
        VoiceConfigCache.getInstance().getClient().register(this);
        LantaRenConfigManager.getInstance().getClient().register(this);
        SharedCache.getInstance().getClient().register(this);
        LoginManager.getInstance().addListener(this);
    }

    public static ShopManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ShopManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShopManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The three gift shop methods differ only in which shop id they read from the hall config;
     * each fetches that single shop and runs buildGiftPriceList.
     */
    public Single<List<GiftPriceInfo>> getGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getGiftShopId())).map(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    /**
     * Same chain as getGiftShop, using the interesting-gift shop id.
     */
    public Single<List<GiftPriceInfo>> getInterestingGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getInterestingGiftShopId())).map(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    /**
     * Same chain as getGiftShop, using the permanent-gift shop id.
     */
    public Single<List<GiftPriceInfo>> getPermanentGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getPermanentGiftShopId())).map(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    /**
     * Maps each pay channel to a ConfigItem whose type is the channel id and whose value codes the
     * channel kind from 1 to 4.
     */
    public Single<List<ConfigItem>> getChannels() {
        return PayApi.getPayChannels().map(channels -> {
            List<ConfigItem> list = new ArrayList<>();
            for (ChannelsBean.ChannelBean channel : channels
                    .getChannels()) {
                // Unknown channel types fall to default and are dropped; the default's place in
                // the switch has no effect. Example: alipay plus an unknown type gives one item
                // with value 1.
                switch (channel.getChannelType()) {
                    default:
                        break;
                    case "alipay":
                        ConfigItem alipay = new ConfigItem();
                        alipay.setType(channel.getId());
                        alipay.setValue(1);
                        list.add(alipay);
                        break;

                    case "wechat":
                        ConfigItem wechat = new ConfigItem();
                        wechat.setType(channel.getId());
                        wechat.setValue(2);
                        list.add(wechat);
                        break;

                    // Both yuanfubao kinds also carry the account name, which the other two kinds
                    // leave unset.
                    case "yuanfubao":
                        ConfigItem yuanfubao = new ConfigItem();
                        yuanfubao.setType(channel.getId());
                        yuanfubao.setName(channel.getAccountName());
                        yuanfubao.setValue(3);
                        list.add(yuanfubao);
                        break;

                    case "yuanfubao_ali":
                        ConfigItem yuanfubaoAli = new ConfigItem();
                        yuanfubaoAli.setType(channel.getId());
                        yuanfubaoAli.setName(channel.getAccountName());
                        yuanfubaoAli.setValue(4);
                        list.add(yuanfubaoAli);
                        break;
                }
            }
            return list;
        });
    }

    /**
     * Reads the charge shop id from the config, fetches that shop and observes on the main thread
     * before building the list.
     */
    public Single<List<VirtualGood>> getCharges() {
        return getConfigStream()
                .flatMap(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getChargeShopId())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMap(goodsBean -> {
                            List<VirtualGood> goodsList =
                                    new ArrayList<>();
                            GoodsInfoBean[] goods =
                                    goodsBean.getGoods();
                            // Every good is converted in server order; unlike buildGiftPriceList,
                            // nothing is filtered.
                            for (GoodsInfoBean good : goods) {
                                goodsList.add(
                                        VirtualGood.fromBean(good));
                            }
                            return Single.just(goodsList);
                        }));
    }

    /**
     * Synchronous read of the cached hall config.
     */
    public ConfigBean getLocalConfig() {
        return MainRepository.getInstance().getCachedHallConfig();
    }

    /**
     * Always asks MainRepository to load the hall config.
     */
    public Single<ConfigBean> getConfigAsync() {
        return MainRepository.getInstance().loadHallConfig();
    }

    /**
     * Delegates to the same call the gift shop chains use.
     */
    public Single<ConfigBean> getConfigStream() {
        return MainRepository.getInstance().getHallConfigOrLoad();
    }

    public com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean getCachedRoomConfig() {
        return LantaRenConfigManager.getInstance().getConfig();
    }

    /**
     * Stores the config in LantaRenConfigManager before emitting it, so getCachedRoomConfig
     * returns it to later callers.
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean> loadRoomConfig() {
        return LantaRenApi.getLantaRenConfig().map(config -> {
            LantaRenConfigManager.getInstance().setConfig(config);
            return config;
        });
    }

    /**
     * Served from LantaRenConfigManager when cached. Otherwise it is loaded, and loadRoomConfig
     * stores the result for later calls.
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean> getRoomConfig() {
        com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean cachedConfig = getCachedRoomConfig();
        if (cachedConfig == null) {
            return loadRoomConfig();
        }
        return Single.just(cachedConfig);
    }

    /**
     * The three forwarders re-post cache events on this manager's client, so subscribers need not
     * register with each cache.
     */
    @Subscribe
    public void onAdventureConfigChanged(AdventureConfigEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onVoiceConfigChanged(VoiceConfigEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onLantaRenConfigChanged(ConfigHolder event) {
        getClient().post(event);
    }

    public Single<InfoBean> getUserInfos(List<Long> userIds) {
        return UserVoiceApi.getInfo(userIds);
    }

    public final TemplatesBean getCachedTemplates() {
        return VoiceTemplatesCache.getInstance().getTemplates();
    }

    /**
     * Saves the templates to VoiceTemplatesCache before emitting them, which is what lets
     * fetchTemplates skip the network later.
     */
    public final Single<TemplatesBean> loadTemplates() {
        return UserVoiceApi.getTemplates().map(templatesBean -> {
            VoiceTemplatesCache.getInstance()
                    .setTemplates(templatesBean);
            return templatesBean;
        });
    }

    /**
     * Cache first, else load; until a load succeeds, every call goes to the network.
     */
    public final Single<TemplatesBean> fetchTemplates() {
        TemplatesBean cachedTemplates = getCachedTemplates();
        if (cachedTemplates == null) {
            return loadTemplates();
        }
        return Single.just(cachedTemplates);
    }

    public Single<TemplatesBean> getTemplates() {
        return fetchTemplates();
    }

    public Single<NoticeListBean> getNoticeList() {
        return NoticeApi.fetchNoticeList();
    }

    /**
     * Only type 2008 is handled: its JSON content is parsed into a GameRoomListChangedNotify and
     * re-posted; other types are ignored.
     */
    @Override
    public void onNotify(int type, MessageEvent event) {
        switch (type) {
            case 2008:
                GameRoomListChangedNotify notify =
                        new Gson().fromJson(event.getContent(),
                                GameRoomListChangedNotify.class);
                getClient().post(notify);
                break;
        }
    }

    /**
     * Matches each good to a gift through the id of the good's first item; a good with an empty
     * items array makes the index throw and fails the whole call.
     */
    public final List<GiftPriceInfo> buildGiftPriceList(GoodsBean goodsBean, ConfigBean config) {
        List<GiftPriceInfo> goodsList =
                new ArrayList<>();
        for (GoodsInfoBean good : goodsBean.getGoods()) {
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift =
                    config.getGiftById(
                            good.getItems()[0]
                                    .getId());
            // A missing gift is reported and skipped, so the list can be shorter than the goods
            // array.
            if (gift == null) {
                CommonUtil
                        .reportError(Utils.getApp()
                                .getString(
                                        StringRes.gift_not_found));
                continue;
            }
            GiftPriceInfo giftPriceInfo =
                    new GiftPriceInfo();
            giftPriceInfo.setGift(gift);
            giftPriceInfo.setAmount(
                    good.getPrice());
            giftPriceInfo.setDiscount(
                    good.getOriginalPrice());
            goodsList.add(giftPriceInfo);
        }
        return goodsList;
    }

    public Single<ExchangeBean> getExchange(String desc) {
        return VirtualMallApi.exchange(desc);
    }

    /**
     * Only the result's delivery thread changes: it arrives on the main thread.
     */
    public Single<OrderState> getOrderState(long orderId) {
        return PayApi.getPayOrderState(orderId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Submits an order for the item id, then pays the returned order id through the given channel
     * and pay type; roomId goes only to the submit step.
     */
    public Single<PayOrderBean> createPayOrder(String channel,
                                            long id, int payType, Long roomId) {
        return VirtualMallApi.submitOrder(id, 1, roomId)
                .flatMap(submitOrderBean -> VirtualMallApi.payOrder(
                        channel, submitOrderBean.getId(), payType,
                        null));
    }

    public Single<ApiResult<NotifyBean>> getPayNotify(
            long payOrderId, int orderType) {
        return PayApi.notifyPayOrder(payOrderId, orderType)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(result -> {
                    // order type 1 also reloads the own user before passing the result on
                    if (orderType == 1) {
                        // A failure to reload the own user is swallowed by onErrorReturnItem, so
                        // the payment result still reaches the caller.
                        return SelfRepository.getInstance()
                                .fetchSelfUser()
                                .map(user -> result).onErrorReturnItem(result);
                    }
                    return Single.just(result);
                });
    }

    public Single<ApiResult<MemberDeleteBean>> deleteGuildMember(
            long guildId, long userId) {
        return GuildMemberDelete.deleteMember(guildId, userId);
    }

    public Single<ApiResult<ReportBean>> getReports(
            MediaFile mediaFile, long duration) {
        // The voice file is uploaded first, and the resulting URL is reported with the take's
        // length in milliseconds.
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(mediaFile, null)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(url -> UserVoiceApi.report(url,
                        duration));
    }
}
