/*
 * Builds shop requests with RequestBuilder and returns each as a Single of the matching bean.
 * fetchGoods and fetchGiftGoods pass their id lists in a params map. The other three serialize a
 * JSONObject into the request body and turn any JSONException into Single.error rather than
 * throwing.
 */
package app.shop;

import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsWithDiscountBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class GoodsApi {
    public static Single<GoodsBean> fetchGoods(List<Integer> shopIds) {
        HashMap<String, Object> params = new HashMap<>();
        // The list goes into the params map as it is; its encoding is left to RequestBuilder.
        params.put("shopIds", shopIds);
        return RequestBuilder.create()
                .setUrl("/api/trans/shop/goods")
                .setParams(params)
                .execute(GoodsBean.class);
    }

    public static Single<GiftGoodsBean> fetchGiftGoods(List<Long> giftIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("giftIds", giftIds);
        return RequestBuilder.create()
                .setUrl("/api/trans/shop/giftGoods")
                .setParams(params)
                .execute(GiftGoodsBean.class);
    }
    /**
     * giftIds must not be null, since only JSONException is caught around the loop; an empty list
     * sends an empty array.
     */
    public static Single<GiftGoodsWithDiscountBean> fetchGiftGoodsWithDiscount(List<Long> giftIds) {
        JSONObject param = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Long giftId : giftIds) {
                array.put(giftId);
            }
            param.put("giftIds", array);
        } catch (JSONException e) {
            // On JSONException no request is built; the exception goes to Single.error instead.
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/shop/giftGoodsWithDiscount")
                .setJsonBody(param.toString())
                .execute(GiftGoodsWithDiscountBean.class);
    }

    /**
     * Sends a body such as {"shopId":7} for shopId 7; the catch is there because JSONObject.put
     * declares JSONException.
     */
    public static Single<GoodsBean> fetchPurchasedOnlyGoods(int shopId) {
        JSONObject param = new JSONObject();
        try {
            param.put("shopId", shopId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/shop/goods/purchased_only")
                .setJsonBody(param.toString())
                .execute(GoodsBean.class);
    }

    /**
     * Builds the same body as fetchPurchasedOnlyGoods; only the endpoint differs.
     */
    public static Single<GoodsBean> fetchUnpurchasedOnlyGoods(int shopId) {
        JSONObject param = new JSONObject();
        try {
            param.put("shopId", shopId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/shop/goods/un_purchase_only")
                .setJsonBody(param.toString())
                .execute(GoodsBean.class);
    }
}
