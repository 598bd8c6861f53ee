/*
 * Wraps two voice-room endpoints in RequestBuilder calls that return Singles. getLantaRenConfig
 * fetches the config bean directly. exitLantaRen sends roomId as a parameter and uses
 * executeWithProgress, so its result arrives wrapped in ApiResult rather than as a bare ExitBean.
 */
package app.lantaren;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ExitBean;

import java.util.HashMap;

import app.http.RequestBuilder;
import result.ApiResult;
import io.reactivex.Single;

public final class LantaRenApi {
    // 获取语音房配置
    public static Single<ConfigBean> getLantaRenConfig() {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/config")
                .execute(ConfigBean.class);
    }

    public static Single<ApiResult<ExitBean>> exitLantaRen(long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/exit")
                .setParams(params)
                .executeWithProgress(ExitBean.class);
    }


}
