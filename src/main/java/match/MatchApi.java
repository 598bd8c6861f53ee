/*
 * Two static request builders for the chat match endpoints, each returning an RxJava Single from
 * RequestBuilder. cancelMatch sends no parameters and uses executeWithProgress, which yields
 * ApiResult-wrapped data. startMatch sends a single type parameter through the plain execute path.
 */
package match;

import com.evdarex.datacenter.http.modules.business.moliao.im.match.beans.CancelBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.match.beans.StartBean;

import java.util.HashMap;

import result.ApiResult;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class MatchApi {

    /**
     * 取消匹配请求
     */
    public static Single<ApiResult<CancelBean>> cancelMatch() {
        return RequestBuilder.create()
                .setUrl("/api/chat/match/cancel")
                .executeWithProgress(CancelBean.class);
    }

    /**
     * 开始匹配请求
     */
    public static Single<StartBean> startMatch(int type) {
        HashMap<String, Object> params = new HashMap<>();
        // type is autoboxed to Integer for the map.
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/chat/match/start")
                .setParams(params)
                .execute(StartBean.class);
    }

}
