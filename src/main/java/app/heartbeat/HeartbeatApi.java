/*
 * Builds request bodies for the heartbeat hall endpoints and sends them through RequestBuilder,
 * each method returning an RxJava Single of the parsed bean. Three methods wrap ids in a JSON
 * object, while the status call sends a bare JSON array. No state is shared between calls, since
 * each call creates its own builder. sendGift alone uses executeWithProgress and yields its bean
 * inside an ApiResult.
 */
package app.heartbeat;

import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.StatusBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

public class HeartbeatApi {

    /**
     * A JSONException while building the body is passed to Single.error instead of being thrown,
     * and no request is sent.
     */
    public static Single<CountBean> getHeartbeatCount(long userId){
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }

        return RequestBuilder.create()
                .setUrl("/api/hall/heartbeat/count")
                .setJsonBody(bodyObject.toString()).execute(CountBean.class);
    }

    /**
     * The body is a bare array of the ids in list order, e.g. [5, 9], and an empty list sends [].
     * A null list throws NullPointerException from the loop before any Single exists.
     */
    public static Single<StatusBean> getHeartbeatStatus(List<Long> userIds){
        JSONArray bodyArray = new JSONArray();
        for (Long item : userIds) {
            bodyArray.put(item);
        }

        return RequestBuilder.create()
                .setUrl("/api/hall/heartbeat/status")
                .setJsonBody(bodyArray.toString()).execute(StatusBean.class);
    }

    /**
     * 获取心动
     */
    public static Single<HeartbeatBean> getHeartbeat(long userId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }

        return RequestBuilder.create()
                .setUrl("/api/hall/heartbeat")
                .setJsonBody(bodyObject.toString()).execute(HeartbeatBean.class);
    }

    /**
     * 赠送礼物
     */
    public static Single<ApiResult<GiftBean>> sendGift(long heartbeatId, long giftId) {
        // The body carries two keys: userId, set from heartbeatId, and giftId. As in the other
        // methods, a JSONException from put ends in Single.error.
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("userId", heartbeatId);
            bodyObject.put("giftId", giftId);
        } catch (JSONException e) {
            return Single.error(e);
        }

        return RequestBuilder.create()
                .setUrl("/api/hall/heartbeat/gift")
                .setJsonBody(bodyObject.toString()).executeWithProgress(GiftBean.class);
    }
}
