package moment;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.CreateParamsBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.FindBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.RecommendBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Moments (the feed): publish, list, find by id, like and delete.
 */
public final class MomentApi {

    /**
     * Publishes a moment; the params bean is sent as the JSON body.
     */
    public static Single<CreateBean> createMoment(CreateParamsBean params) {
        return RequestBuilder.create()
                .setUrl("/api/content/moment/create")
                .setJsonBody(new Gson().toJson(params))
                .execute(CreateBean.class);
    }

    /**
     * Deletes an own moment.
     */
    public static Single<ApiResult<DeleteBean>> deleteMoment(long contentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contentId", contentId);
        return RequestBuilder.create()
                .setUrl("/api/content/moment/delete")
                .setParams(params)
                .executeWithProgress(DeleteBean.class);
    }

    /**
     * Moments by id; the id list is the JSON body.
     */
    public static Single<FindBean> findMoments(List<Long> contentIds) {
        return RequestBuilder.create()
                .setUrl("/api/content/moment/find")
                .setJsonBody(new Gson().toJson(contentIds))
                .execute(FindBean.class);
    }

    /**
     * Likes a moment, or takes the like back.
     */
    public static Single<ApiResult<LikeBean>> likeMoment(long contentId, boolean like) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("contentId", contentId);
        params.put("like", like);
        return RequestBuilder.create()
                .setUrl("/api/content/moment/like")
                .setParams(params)
                .executeWithProgress(LikeBean.class);
    }

    /**
     * The moments of one user, newest first. A null lastId asks for the first page.
     */
    public static Single<ListBean> listMoments(long userId, Long lastId, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/content/moment/list")
                .setParams(params)
                .execute(ListBean.class);
    }

    /**
     * The recommended feed, by page.
     */
    public static Single<RecommendBean> listRecommend(int pageNo, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/content/moment/recommend")
                .setParams(params)
                .execute(RecommendBean.class);
    }
}
