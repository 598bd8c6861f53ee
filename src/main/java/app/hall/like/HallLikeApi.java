package app.hall.like;

import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;

import com.google.gson.Gson;

import java.util.List;

import result.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * 大厅点赞数据接口
 */
public class HallLikeApi {

    /**
     * 获取指定用户点赞次数
     *
     * @param userId 用户id
     */
    public static Single<CountBean> getLikeCount(long userId) {
        // A JSONException is handed to Single.error and returned, instead of propagating out of
        // this method.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/hall/like/count")
                .setJsonBody(object.toString())
                .execute(CountBean.class);
    }

    /**
     * 点赞
     *
     * @param userId 被点赞用户ID
     * @param type   点赞类型
     */
    public static Single<ApiResult<LikeBean>> addLike(long userId, int type, String url) {
        // With org.json, putting a null url removes the key, so a null url leaves the field out of
        // the body rather than sending null.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("type", type);
            object.put("url", url);
        } catch (JSONException e) {
            return Single.error(e);
        }
        // Unlike the count and status calls, this uses executeWithProgress and yields an ApiResult
        // wrapper around LikeBean.
        return RequestBuilder.create()
                .setUrl("/api/hall/like")
                .setJsonBody(object.toString())
                .executeWithProgress(LikeBean.class);
    }

    /**
     * 获取不同用户点赞状态
     *
     * @param beans 参数
     */
    public static Single<StatusBean> getLikeStatus(List<MoLiaoGetResLikeStatusParamBean> beans) {
        // No try/catch here: the body comes from Gson.toJson, not JSONObject, so there is no
        // checked JSONException to handle.
        Gson parser = new Gson();
        return RequestBuilder.create()
                .setUrl("/api/hall/like/status")
                .setJsonBody(parser.toJson(beans))
                .execute(StatusBean.class);
    }
}
