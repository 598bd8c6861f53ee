package moment;

import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.FocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.HomeBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.LikeListBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The moment side of the message tab: the followed users' moments, who liked a moment, and the
 * moment messages (likes, comments) with their unread count.
 */
public final class MomentContentApi {

    /**
     * Moments of the users the signed-in user follows, newest first, before lastId (null = from
     * the newest).
     */
    public static Single<FocusBean> fetchFocus(Long lastId, int count) {
        HashMap<String, Object> params = new HashMap<>();
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("count", count);
        return RequestBuilder.create().setUrl("/api/moment/content/focus").setParams(params).execute(FocusBean.class);
    }

    /**
     * The users who liked a moment, before lastId (null = from the newest).
     */
    public static Single<LikeListBean> fetchLikes(long contentId, Long lastId, int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contentId", contentId);
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("count", count);
        return RequestBuilder.create().setUrl("/api/moment/content/likes").setParams(params).execute(LikeListBean.class);
    }

    /**
     * The moment messages home: the latest like/comment messages since the given time.
     */
    public static Single<HomeBean> fetchHome(long time) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("time", time);
        return RequestBuilder.create().setUrl("/api/moment/content/home").setParams(params).execute(HomeBean.class);
    }

    /**
     * The number of moments the user has published (the title of a user's moment list).
     */
    public static Single<CountBean> fetchCount(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create().setUrl("/api/content/moment/count").setParams(params).execute(CountBean.class);
    }
}
