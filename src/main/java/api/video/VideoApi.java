/*
 * Builds the video requests that delete, list, look up and upload user videos, each returning a
 * Single from RequestBuilder. The JSON bodies are made in three ways: fastjson for the delete map,
 * an org.json JSONArray for a list of ids, and an org.json JSONObject for the rest. Only
 * uploadVideo uses executeWithProgress and wraps its bean in ApiResult.
 */
package api.video;

import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.UploadBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import result.ApiResult;

import com.alibaba.fastjson.JSON;

import io.reactivex.Single;

public class VideoApi {

    /**
     * deleteVideo reads this field on each call, so assigning a new value changes where later
     * deletes are sent.
     */
    public static String deletePath = "/api/user/video/del";

    public static Single<Boolean> deleteVideo(String url) {
        // This is a raw map with a single "url" key, turned into the body by JSON.toJSONString.
        HashMap body = new HashMap<>();
        body.put("url", url);
        return RequestBuilder.create()
                .setUrl(deletePath)
                .setJsonBody(JSON.toJSONString(body))
                .execute(Boolean.class);
    }

    /**
     * The body is a bare JSON array of the ids in list order, e.g. [3,7] for ids 3 and 7; an empty
     * list sends [] and a null list throws NullPointerException in the loop.
     */
    public static Single<InfoBean> getVideoInfo(List<Long> userIds) {
        JSONArray arr = new JSONArray();
        for (Long id : userIds) {
            arr.put(id);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/video/info")
                .setJsonBody(arr.toString())
                .execute(InfoBean.class);
    }

    /**
     * Sends the empty object {} as the body.
     */
    public static Single<MyBean> getMyVideos() {
        JSONObject obj = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/video/my")
                .setJsonBody(obj.toString())
                .execute(MyBean.class);
    }

    /**
     * A JSONException while building the body is passed to Single.error and returned, not thrown.
     */
    public static Single<ApiResult<UploadBean>> uploadVideo(String url, long duration) {
        // The body carries only the url and duration keys, with duration as a JSON number.
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("duration", duration);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/video/upload")
                .setJsonBody(obj.toString())
                .executeWithProgress(UploadBean.class);
    }
}
