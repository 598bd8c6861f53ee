/*
 * Static wrappers around the chat-setting endpoints, each building one request with
 * RequestBuilder.create(), setting a path under /api/chat/setting and then either a JSON body or a
 * parameter map, and returning an RxJava Single. The reads (config, greet open flag, reset-price
 * config, info) call execute and yield the bean itself. The updates for the three prices and for
 * match call executeWithProgress and yield the bean wrapped in ApiResult. The class has no fields,
 * so calls share no state and can come in any order; what each Single does once subscribed is up
 * to RequestBuilder.
 */
package api.chatsetting;

import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.GeneralPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.MatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VideoPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VoicePriceBean;

import java.util.HashMap;

import org.json.JSONObject;

import app.http.RequestBuilder;

import result.ApiResult;

import io.reactivex.Single;

public class ChatSettingApi {
    /**
     * The empty JSONObject makes the body the text {} instead of leaving it unset, unlike getInfo,
     * which sets neither a body nor params.
     */
    public static Single<ConfigBean> getConfig() {
        JSONObject obj = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/config")
                .setJsonBody(obj.toString())
                .execute(ConfigBean.class);
    }

    public static Single<ApiResult<GeneralPriceBean>> updateGeneralPrice(long price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/general_price")
                .setParams(params)
                .executeWithProgress(GeneralPriceBean.class);
    }

    /**
     * The result is a raw HashMap, so callers get the response keys and values untyped; an empty
     * parameter map is still set.
     */
    public static Single<HashMap> getGreetOpen() {
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/greet/open")
                .setParams(new HashMap<>())
                .execute(HashMap.class);
    }

    /**
     * userId is boxed, so a null id goes into the map as a null value, and how that is sent is
     * left to RequestBuilder.
     */
    public static Single<ResetPriceConfigBean> getResetPriceConfig(Long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/config/reseting")
                .setParams(params)
                .execute(ResetPriceConfigBean.class);
    }

    public static Single<InfoBean> getInfo() {
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/info")
                .execute(InfoBean.class);
    }

    public static Single<ApiResult<MatchBean>> updateMatch(boolean open) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("open", open);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/match")
                .setParams(params)
                .executeWithProgress(MatchBean.class);
    }

    /**
     * Takes the same open flag and returns the same MatchBean result as updateMatch, but sends it
     * to the reseting path.
     */
    public static Single<ApiResult<MatchBean>> resetMatch(boolean open) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("open", open);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/reseting")
                .setParams(params)
                .executeWithProgress(MatchBean.class);
    }

    /**
     * The price goes into the params as a long; the three price updates differ only in path and
     * result bean.
     */
    public static Single<ApiResult<VideoPriceBean>> updateVideoPrice(long price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/video_price")
                .setParams(params)
                .executeWithProgress(VideoPriceBean.class);
    }

    public static Single<ApiResult<VoicePriceBean>> updateVoicePrice(long price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("price", price);
        return RequestBuilder.create()
                .setUrl("/api/chat/setting/voice_price")
                .setParams(params)
                .executeWithProgress(VoicePriceBean.class);
    }
}
