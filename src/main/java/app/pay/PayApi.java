/*
 * Three payment endpoints built through RequestBuilder. The channel list and the order state go
 * through plain execute, with order state passing orderId in a param map. The pay notification
 * instead sends a JSON body through executeWithProgress and yields an ApiResult-wrapped
 * NotifyBean.
 */
package app.pay;

import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.ChannelsBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.NotifyBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.OrderState;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;
import result.ApiResult;
import io.reactivex.Single;

public final class PayApi {


    // 获取支付渠道
    public static Single<ChannelsBean> getPayChannels() {
        return RequestBuilder.create()
                .setUrl("/api/trans/pay/channels")
                .execute(ChannelsBean.class);
    }

    // 支付通知
    public static Single<ApiResult<NotifyBean>> notifyPayOrder(long orderId,
                                                            int state) {
        // The body is built before any request. If put throws, the exception goes to Single.error
        // and no request is sent.
        JSONObject json = new JSONObject();
        try {
            // Example: orderId 42 and state 1 produce the body {"orderId":42,"state":1}, sent as
            // the JSON string from json.toString().
            json
                    .put("orderId", orderId)
                    .put("state", state);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/trans/pay/notify")
                .setJsonBody(json.toString())
                .executeWithProgress(NotifyBean.class);
    }

    // 获取支付订单状态
    public static Single<OrderState> getPayOrderState(long orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // Only orderId is sent here, so the same id given to notifyPayOrder can be used to look up
        // the order's state.
        return RequestBuilder.create()
                .setUrl("/api/trans/pay/state")
                .setParams(params)
                .execute(OrderState.class);
    }
}
