package app.user2;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.error2.CodedException;
import app.model2.GiftPriceInfo;
import app.model2.ScoreRecord;
import app.model2.VirtualGood;
import app.shop.GoodsApi;

import io.reactivex.Single;

/**
 * The shop side of the signed-in user: gift prices, the limited-time and discount recharge offers
 * and the VIP goods. Goods come from the shops that the hall config names.
 */
public class UserRepository {
    private static volatile UserRepository instance;

    public static UserRepository getInstance() {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The gifts with their current price, in the order of giftIds. A gift that the hall config
     * does not know, or that has no goods, fails the whole request.
     */
    public Single<List<GiftPriceInfo>> getGifts(List<Long> giftIds) {
        return Single.zip(GoodsApi.fetchGiftGoods(giftIds), ShopManager.getInstance().getConfigStream(),
                (goods, config) -> buildGiftPrices(giftIds, goods, config));
    }

    private static List<GiftPriceInfo> buildGiftPrices(List<Long> giftIds, GiftGoodsBean goods, ConfigBean config)
            throws Exception {
        List<GiftPriceInfo> list = new ArrayList<>(giftIds.size());
        for (long giftId : giftIds) {
            GiftPriceInfo info = new GiftPriceInfo();
            info.setGift(config.getGiftById(giftId));
            GiftGoodsBean.GiftBean priced = null;
            for (GiftGoodsBean.GiftBean gift : goods.getGifts()) {
                if (gift.getId() == giftId) {
                    priced = gift;
                    break;
                }
            }
            if (info.getGift() == null || priced == null || priced.getGoods() == null) {
                throw new CodedException(1, "No price for gift " + giftId);
            }
            info.setAmount(priced.getGoods().getPrice());
            info.setDiscount(priced.getGoods().getOriginalPrice());
            list.add(info);
        }
        return list;
    }

    /**
     * The recharge offers of the charge shop that only users who never bought anything get; an
     * empty list when there is none.
     */
    public Single<List<VirtualGood>> getLimitedTimeOffers() {
        return MainRepository.getInstance().getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchUnpurchasedOnlyGoods((int) config.getChargeShopId()))
                .map(UserRepository::toVirtualGoods);
    }

    private static List<VirtualGood> toVirtualGoods(GoodsBean bean) {
        List<VirtualGood> list = new ArrayList<>();
        if (bean.getGoods() != null) {
            for (GoodsInfoBean good : bean.getGoods()) {
                list.add(VirtualGood.fromBean(good));
            }
        }
        return list;
    }

    /**
     * The discounted recharge goods for users who bought before: timestamp is the goods id, label
     * its name, score the original price and maxScore the price to pay.
     */
    public Single<List<ScoreRecord>> getDiscountList() {
        return MainRepository.getInstance().getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchPurchasedOnlyGoods((int) config.getChargeShopId()))
                .map(UserRepository::toDiscounts);
    }

    private static List<ScoreRecord> toDiscounts(GoodsBean bean) {
        List<ScoreRecord> list = new ArrayList<>();
        if (bean.getGoods() != null) {
            for (GoodsInfoBean good : bean.getGoods()) {
                if (good.getOriginalPrice() == null || good.getOriginalPrice() <= good.getPrice()) {
                    continue;
                }
                ScoreRecord record = new ScoreRecord();
                record.setTimestamp(good.getId());
                record.setLabel(good.getName());
                record.setScore(good.getOriginalPrice());
                record.setMaxScore(good.getPrice());
                list.add(record);
            }
        }
        return list;
    }

    /**
     * The goods of the VIP shop that the hall config names.
     */
    public Single<GoodsBean> fetchVipGoods() {
        return MainRepository.getInstance().getHallConfigOrLoad()
                .flatMap(config -> GoodsApi.fetchGoods(Collections.singletonList((int) config.getVipShopId())));
    }
}
