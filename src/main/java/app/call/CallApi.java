package app.call;

import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.ApplyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.BackBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RefuseVideoCountBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Call orders: apply, return call, accept, refuse, cancel and end a voice or video call. The
 * apply and agree paths send userId as a request parameter and the back and video paths send it
 * in a JSON body, as ResponseHandler reads it back for code 9.
 */
public final class CallApi {

    /**
     * Applies for a call with a user.
     *
     * @param type  1 voice, 2 video
     * @param price price per minute the caller saw, or null when the caller had none (the chat's call button)
     */
    public static Single<ApplyBean> applyCall(long userId, int type, Integer price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", type);
        if (price != null) {
            params.put("price", price);
        }
        return RequestBuilder.create()
                .setUrl("/api/chat/call/apply")
                .setParams(params)
                .execute(ApplyBean.class);
    }

    /**
     * Calls back a user whose call was missed.
     */
    public static Single<BackBean> returnCall(long userId, int type, Integer price) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("type", type);
            json.put("price", price);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/chat/call/back")
                .setJsonBody(json.toString())
                .execute(BackBean.class);
    }

    /**
     * Applies for a video call from a room.
     */
    public static Single<ApplyBean> applyVideoCall(long userId, long roomId) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("roomId", roomId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/chat/call/apply/video")
                .setJsonBody(json.toString())
                .execute(ApplyBean.class);
    }

    /**
     * Applies for a variable-price video call from a room.
     */
    public static Single<ApplyBean> getApplyVideoVariable(long roomId) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/chat/call/apply/video/variable")
                .setJsonBody(json.toString())
                .execute(ApplyBean.class);
    }

    /**
     * Accepts an incoming call order.
     */
    public static Single<AgreeBean> agreeCall(long callId, long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/chat/call/agree")
                .setParams(params)
                .execute(AgreeBean.class);
    }

    /**
     * Refuses an incoming call order.
     */
    public static Single<ApiResult<Object>> refuseCall(long callId) {
        return post("/api/chat/call/refuse", "callId", callId);
    }

    /**
     * Cancels an own call order before it is answered.
     */
    public static Single<ApiResult<Object>> cancelCall(long callId) {
        return post("/api/chat/call/cancel", "callId", callId);
    }

    /**
     * Cancels a system-recommended video call.
     */
    public static Single<ApiResult<Object>> cancelVideoCall(long notifyId) {
        return post("/api/chat/call/recommend/cancel", "notifyId", notifyId);
    }

    /**
     * Ends a call that is running.
     */
    public static Single<ApiResult<Object>> endCall(long callId) {
        return post("/api/chat/call/end", "callId", callId);
    }

    /**
     * Reports that a face was detected in the own video.
     */
    public static Single<ApiResult<Object>> detectFace(long callId) {
        return post("/api/chat/call/face/detect", "callId", callId);
    }

    /**
     * Reports that no face is seen in the own video.
     */
    public static Single<ApiResult<Object>> reportNoFace(long callId) {
        return post("/api/chat/call/face/lost", "callId", callId);
    }

    /**
     * How many video calls the signed-in user refused today.
     */
    public static Single<RefuseVideoCountBean> getRefuseVideoCount() {
        return RequestBuilder.create()
                .setUrl("/api/chat/call/refuse/count")
                .execute(RefuseVideoCountBean.class);
    }

    private static Single<ApiResult<Object>> post(String url, String key, long id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, id);
        return RequestBuilder.create()
                .setUrl(url)
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
