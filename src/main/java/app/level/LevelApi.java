/*
 * Builds one request for a user's level info and maps the reply to the level InfoBean.
 */
package app.level;

import com.evdarex.datacenter.http.modules.base.user.level.beans.InfoBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The wealth level and experience of a user.
 */
public final class LevelApi {

    public static Single<InfoBean> fetchLevelInfo(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        // Sent under the key userId; the long is boxed into the Object map.
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/level/info")
                .setParams(params)
                .execute(InfoBean.class);
    }
}
