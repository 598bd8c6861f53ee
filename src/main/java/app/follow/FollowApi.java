package app.follow;

import com.evdarex.datacenter.http.modules.base.user.follow.beans.FansBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusesBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * Fans and follows of a user.
 */
public final class FollowApi {

    /**
     * The fans of a user, newest first. A null nextId asks for the first page.
     */
    public static Single<FansBean> fetchFans(long userId, Long nextId, int count) {
        return RequestBuilder.create()
                .setUrl("/api/user/follow/fans")
                .setParams(pageParams(userId, nextId, count))
                .execute(FansBean.class);
    }

    /**
     * The users a user follows, newest first. A null nextId asks for the first page.
     */
    public static Single<FocusesBean> fetchFocuses(long userId, Long nextId, int count) {
        return RequestBuilder.create()
                .setUrl("/api/user/follow/focuses")
                .setParams(pageParams(userId, nextId, count))
                .execute(FocusesBean.class);
    }

    /**
     * The fan and follow counts of a user.
     */
    public static Single<FocusInfoBean> fetchFocusInfo(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/follow/info")
                .setParams(params)
                .execute(FocusInfoBean.class);
    }

    private static HashMap<String, Object> pageParams(long userId, Long nextId, int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (nextId != null) {
            params.put("nextId", nextId);
        }
        params.put("count", count);
        return params;
    }
}
