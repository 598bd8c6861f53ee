package app.mall;

import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.ExchangeBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.SubmitOrderBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * Orders of virtual goods: submit, pay through a channel, and exchange by code. A submitted
 * order stays unpaid until the payment channel confirms it.
 */
public final class VirtualMallApi {

    /**
     * Submits an order of count pieces of a goods item; roomId is sent only when not null.
     */
    public static Single<SubmitOrderBean> submitOrder(long goodsId, int count, Long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("count", count);
        if (roomId != null) {
            params.put("roomId", roomId);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/mall/order/submit")
                .setParams(params)
                .execute(SubmitOrderBean.class);
    }

    /**
     * Creates the payment of a submitted order in a channel (alipay, wechat ...).
     */
    public static Single<PayOrderBean> payOrder(String channel, long orderId, int payType, String returnUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        params.put("orderId", orderId);
        params.put("payType", payType);
        if (returnUrl != null) {
            params.put("returnUrl", returnUrl);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/mall/order/pay")
                .setParams(params)
                .execute(PayOrderBean.class);
    }

    /**
     * Exchanges a code for goods.
     */
    public static Single<ExchangeBean> exchange(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        return RequestBuilder.create()
                .setUrl("/api/trans/mall/exchange")
                .setParams(params)
                .execute(ExchangeBean.class);
    }
}
