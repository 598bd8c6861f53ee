/*
 * Wraps the album endpoints as RxJava Singles built through RequestBuilder. Lists of ids or keys
 * travel as a Gson JSON body, and single values go in a params map. The delete and move calls use
 * executeWithProgress and yield an ApiResult wrapper, while upload, info and list use execute and
 * yield the bean itself.
 */
package app.photo;

import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.MoveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.UploadBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * The user's photo album.
 */
public final class PhotoApi {

    /**
     * Adds the uploaded files (their storage keys, in order) to the own album.
     */
    public static Single<UploadBean> uploadPhotos(List<String> keys) {
        // The keys list is serialized as a JSON array, so the list order is the order sent. An
        // empty list becomes an empty array.
        return RequestBuilder.create()
                .setUrl("/api/user/photo/upload")
                .setJsonBody(new Gson().toJson(keys))
                .execute(UploadBean.class);
    }

    /**
     * Deletes own photos by id.
     */
    public static Single<ApiResult<DeleteBean>> deletePhotos(List<Long> ids) {
        // Uses the same JSON-array body as uploadPhotos, but executeWithProgress wraps the
        // response in ApiResult instead of returning the bean directly.
        return RequestBuilder.create()
                .setUrl("/api/user/photo/delete")
                .setJsonBody(new Gson().toJson(ids))
                .executeWithProgress(DeleteBean.class);
    }

    /**
     * One photo.
     */
    public static Single<InfoBean> getPhotoInfo(long photoId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("photoId", photoId);
        return RequestBuilder.create()
                .setUrl("/api/user/photo/info")
                .setParams(params)
                .execute(InfoBean.class);
    }

    /**
     * Moves an own photo to a new place in the album.
     */
    public static Single<ApiResult<MoveBean>> movePhoto(long photoId, int index) {
        // index is sent unchanged; nothing here checks it against the album size.
        HashMap<String, Object> params = new HashMap<>();
        params.put("photoId", photoId);
        params.put("index", index);
        return RequestBuilder.create()
                .setUrl("/api/user/photo/move")
                .setParams(params)
                .executeWithProgress(MoveBean.class);
    }

    /**
     * The album of a user, by page.
     */
    public static Single<ListBean> listPhotos(int pageNo, int pageSize, long userId) {
        // pageNo, pageSize and userId all go as params in one map, and none of them is
        // bounds-checked here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/photo/list")
                .setParams(params)
                .execute(ListBean.class);
    }
}
