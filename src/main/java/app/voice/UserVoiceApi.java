package app.voice;

import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.ReportBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.TemplatesBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Voice cards of users: the cards, the texts offered for recording, and reports of a card.
 */
public final class UserVoiceApi {

    public static Single<InfoBean> getInfo(List<Long> userIds) {
        return RequestBuilder.create()
                .setUrl("/api/user/voice/info")
                .setJsonBody(new Gson().toJson(userIds))
                .execute(InfoBean.class);
    }

    public static Single<TemplatesBean> getTemplates() {
        return RequestBuilder.create()
                .setUrl("/api/user/voice/templates")
                .execute(TemplatesBean.class);
    }

    /**
     * Reports the signed-in user's voice card: url is the uploaded voice file, duration its
     * length in milliseconds.
     */
    public static Single<ApiResult<ReportBean>> report(String url, long duration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("duration", duration);
        return RequestBuilder.create()
                .setUrl("/api/user/voice/report")
                .setParams(params)
                .executeWithProgress(ReportBean.class);
    }
}
