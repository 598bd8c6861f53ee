/*
 * Builds a charm info request for one user and returns it as a Single that yields an InfoBean.
 */
package charm;

import com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.InfoBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The charm level and experience of a user.
 */
public final class CharmLevelApi {

    public static Single<InfoBean> loadCharmInfo(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        // The id is the request's only parameter, sent under the name userId as a long.
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/charm/info")
                .setParams(params)
                .execute(InfoBean.class);
    }
}
