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
     * Reports a user; url is the uploaded evidence file.
     */
    public static Single<ApiResult<ReportBean>> report(String url, long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/voice/report")
                .setParams(params)
                .executeWithProgress(ReportBean.class);
    }
}
