package app.user2;

import com.blankj.utilcode.util.j_2;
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

import er.m_2;

import app.upload.FileUploader;
import app.upload.MediaFile;

import ia.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.CommonUtil;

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

import app.net.ApiResult;

import yn.q_2;

/**
 * Forwards config changes and game room list notifies on its own bus, and wraps shop, pay and
 * voice APIs.
 */
public class ShopManager extends BaseCallManager implements NotifyListener {
    public static volatile ShopManager INSTANCE = null;

    /**
     * Registers with the config caches and LoginManager at construction, so the forwarding
     * handlers work as soon as getInstance has run.
     */
    public ShopManager() {
        VoiceConfigCache.getInstance().getEventBus().o(this);
        LantaRenConfigManager.getInstance().getEventBus().o(this);
        SharedCache.getInstance().getEventBus().o(this);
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
     * All three gift shops load the hall config, fetch one shop by its configured id and map the
     * goods through buildGiftPriceList.
     */
    public q_2<List<GiftPriceInfo>> getGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .m(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getGiftShopId())).o(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    public q_2<List<GiftPriceInfo>> getInterestingGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .m(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getInterestingGiftShopId())).o(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    public q_2<List<GiftPriceInfo>> getPermanentGiftShop() {
        return MainRepository.getInstance()
                .getHallConfigOrLoad()
                .m(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getPermanentGiftShopId())).o(goodsBean -> buildGiftPriceList(goodsBean, config)));
    }

    /**
     * Unknown channel types are skipped. The known ones map to values 1 to 4, with the channel id
     * as type. Only the two yuanfubao types also carry the account name.
     */
    public q_2<List<ConfigItem>> getChannels() {
        return PayApi.getPayChannels().o(channels -> {
            List<ConfigItem> list = new ArrayList<>();
            for (ChannelsBean.ChannelBean channel : channels
                    .getChannels()) {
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
                        ConfigItem wx = new ConfigItem();
                        wx.setType(channel.getId());
                        wx.setValue(2);
                        list.add(wx);
                        break;

                    case "yuanfubao":
                        ConfigItem yfb = new ConfigItem();
                        yfb.setType(channel.getId());
                        yfb.setName(channel.getAccountName());
                        yfb.setValue(3);
                        list.add(yfb);
                        break;

                    case "yuanfubao_ali":
                        ConfigItem yfb2 = new ConfigItem();
                        yfb2.setType(channel.getId());
                        yfb2.setName(channel.getAccountName());
                        yfb2.setValue(4);
                        list.add(yfb2);
                        break;
                }
            }
            return list;
        });
    }

    /**
     * One VirtualGood per returned good, kept in server order.
     */
    public q_2<List<VirtualGood>> getCharges() {
        return getConfigStream()
                .m(config -> GoodsApi.fetchGoods(Collections.singletonList(
                        config.getChargeShopId())).p(bo.a_2.a())
                        .m(goodsBean -> {
                            List<VirtualGood> goodsList =
                                    new ArrayList<>();
                            GoodsInfoBean[] goods =
                                    goodsBean.getGoods();
                            for (GoodsInfoBean good : goods) {
                                goodsList.add(
                                        VirtualGood.fromBean(good));
                            }
                            return q_2.n(goodsList);
                        }));
    }

    public ConfigBean getLocalConfig() {
        return MainRepository.getInstance().getCachedHallConfig();
    }

    public q_2<ConfigBean> getConfigAsync() {
        return MainRepository.getInstance().loadHallConfig();
    }

    public q_2<ConfigBean> getConfigStream() {
        return MainRepository.getInstance().getHallConfigOrLoad();
    }

    public com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean getCachedRoomConfig() {
        return LantaRenConfigManager.getInstance().getConfig();
    }

    public q_2<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean> loadRoomConfig() {
        return LantaRenApi.getLantaRenConfig().o(config -> {
            LantaRenConfigManager.getInstance().setConfig(config);
            return config;
        });
    }

    /**
     * Served from LantaRenConfigManager when cached. Otherwise it is loaded, and loadRoomConfig
     * stores the result for later calls.
     */
    public q_2<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean> getRoomConfig() {
        com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean cachedConfig = getCachedRoomConfig();
        if (cachedConfig == null) {
            return loadRoomConfig();
        }
        return q_2.n(cachedConfig);
    }

    /**
     * The three config handlers re-post the incoming event unchanged on this manager's bus.
     */
    @m_2
    public void onAdventureConfigChanged(AdventureConfigEvent event) {
        getEventBus().k(event);
    }

    @m_2
    public void onVoiceConfigChanged(VoiceConfigEvent event) {
        getEventBus().k(event);
    }

    @m_2
    public void onLantaRenConfigChanged(ConfigHolder event) {
        getEventBus().k(event);
    }

    public q_2<InfoBean> getUserInfos(List<Long> userIds) {
        return UserVoiceApi.getInfo(userIds);
    }

    public final TemplatesBean getCachedTemplates() {
        return VoiceTemplatesCache.getInstance().getTemplates();
    }

    public final q_2<TemplatesBean> loadTemplates() {
        return UserVoiceApi.getTemplates().o(templatesBean -> {
            VoiceTemplatesCache.getInstance()
                    .setTemplates(templatesBean);
            return templatesBean;
        });
    }

    /**
     * Same cache-or-load rule as getRoomConfig, using VoiceTemplatesCache.
     */
    public final q_2<TemplatesBean> fetchTemplates() {
        TemplatesBean cachedTemplates = getCachedTemplates();
        if (cachedTemplates == null) {
            return loadTemplates();
        }
        return q_2.n(cachedTemplates);
    }

    public q_2<TemplatesBean> getTemplates() {
        return fetchTemplates();
    }

    public q_2<NoticeListBean> getNoticeList() {
        return NoticeApi.fetchNoticeList();
    }

    @Override
    public void onNotify(int type, MessageEvent event) {
        switch (type) {
            // Game room list changes (type 2008) are decoded and re-posted. Other types are
            // ignored.
            case 2008:
                GameRoomListChangedNotify notify =
                        new f_2().h(event.getContent(),
                                GameRoomListChangedNotify.class);
                getEventBus().k(notify);
                break;
        }
    }

    public final List<GiftPriceInfo> buildGiftPriceList(GoodsBean goodsBean, ConfigBean config) {
        List<GiftPriceInfo> goodsList =
                new ArrayList<>();
        // The gift is looked up by the id of each good's first item. Goods whose gift is missing
        // from the hall config are reported and left out, so the list can be shorter than the
        // goods.
        for (GoodsInfoBean good : goodsBean.getGoods()) {
            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift =
                    config.getGiftById(
                            good.getItems()[0]
                                    .getId());
            if (gift == null) {
                CommonUtil
                        .reportError(j_2.a()
                                .getString(
                                        StringRes.gift_not_found));
                continue;
            }
            GiftPriceInfo giftPriceInfo =
                    new GiftPriceInfo();
            giftPriceInfo.setGift(gift);
            // amount takes the current price and discount takes the original price.
            giftPriceInfo.setAmount(
                    good.getPrice());
            giftPriceInfo.setDiscount(
                    good.getOriginalPrice());
            goodsList.add(giftPriceInfo);
        }
        return goodsList;
    }

    public q_2<ExchangeBean> getExchange(String desc) {
        return VirtualMallApi.exchange(desc);
    }

    public q_2<OrderState> getOrderState(long orderId) {
        return PayApi.getPayOrderState(orderId)
                .p(bo.a_2.a());
    }

    public q_2<PayOrderBean> createPayOrder(String channel,
                                            long id, int payType, Long roomId) {
        // The order is submitted first. Its returned id, not the goods id, is what payOrder
        // receives.
        return VirtualMallApi.submitOrder(id, 1, roomId)
                .m(submitOrderBean -> VirtualMallApi.payOrder(
                        channel, submitOrderBean.getId(), payType,
                        null));
    }

    public q_2<ApiResult<NotifyBean>> getPayNotify(
            long payOrderId, int orderType) {
        return PayApi.notifyPayOrder(payOrderId, orderType)
                .p(bo.a_2.a()).m(result -> {
                    // order type 1 also reloads the own user before passing the result on
                    if (orderType == 1) {
                        return SelfRepository.getInstance()
                                .fetchSelfUser()
                                .o(user -> result).s(result);
                    }
                    return q_2.n(result);
                });
    }

    public q_2<ApiResult<MemberDeleteBean>> deleteGuildMember(
            long guildId, long userId) {
        return GuildMemberDelete.deleteMember(guildId, userId);
    }

    public q_2<ApiResult<ReportBean>> getReports(
            MediaFile mediaFile, long targetUserId) {
        // The media file is uploaded first, and the resulting URL is what gets reported against
        // the target user.
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(mediaFile, null)
                .p(bo.a_2.a()).m(url -> UserVoiceApi.report(url,
                        targetUserId));
    }
}
