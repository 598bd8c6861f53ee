/*
 * Builds one box request per method with RequestBuilder and returns it as a Single. The four list
 * queries (all, my created, my opened, openable) share sceneParams, so they filter by scene and
 * type in the same way. Create and open send roomId and boxId, while the open logs send only
 * boxId. createBox is the only call that uses executeWithProgress, so it alone comes back wrapped
 * in ApiResult; the others parse straight into their bean.
 */
package app.box;

import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.AllBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.GiftListBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.MyCreatedBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.MyOpenedBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenLogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenableBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Treasure gift boxes: create, list, open and the open records.
 */
public final class BoxApi {

    /**
     * All boxes of a scene. A null sceneId asks for every scene.
     */
    public static Single<AllBean> getBoxList(Long sceneId, int type) {
        // Scene and type filtering come from sceneParams, which is shared with the other list
        // queries.
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/all")
                .setParams(sceneParams(sceneId, type))
                .execute(AllBean.class);
    }

    /**
     * Creates a box of the given box config in a room (0 when not in a room).
     */
    public static Single<ApiResult<CreateBean>> createBox(long roomId, long boxId) {
        // roomId is always sent, 0 included, so a box made outside a room still carries the key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("boxId", boxId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/create")
                .setParams(params)
                .executeWithProgress(CreateBean.class);
    }

    /**
     * The gifts a box can hold.
     */
    public static Single<GiftListBean> getOpenGiftConfig() {
        // Takes no parameters, so the gift list is the same whatever the scene or room.
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/gift/list")
                .execute(GiftListBean.class);
    }

    /**
     * The boxes the signed-in user created.
     */
    public static Single<MyCreatedBean> getMyCreatedBoxes(Long sceneId, int type) {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/my/created")
                .setParams(sceneParams(sceneId, type))
                .execute(MyCreatedBean.class);
    }

    /**
     * The boxes the signed-in user opened.
     */
    public static Single<MyOpenedBean> getMyOpenedBoxes(Long sceneId, int type) {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/my/opened")
                .setParams(sceneParams(sceneId, type))
                .execute(MyOpenedBean.class);
    }

    /**
     * Opens a box.
     */
    public static Single<OpenBean> getOpenResult(long roomId, long boxId) {
        // Sends the same roomId and boxId pair as createBox, but is parsed straight into OpenBean
        // rather than an ApiResult.
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("boxId", boxId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/open")
                .setParams(params)
                .execute(OpenBean.class);
    }

    /**
     * Who opened a box and what they got.
     */
    public static Single<OpenLogsBean> getOpenLogs(long boxId) {
        // Only the box id is needed; the room is not sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("boxId", boxId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/open/logs")
                .setParams(params)
                .execute(OpenLogsBean.class);
    }

    /**
     * The boxes the signed-in user can open now.
     */
    public static Single<OpenableBean> getOpenableBoxes(Long sceneId, int type) {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/box/openable")
                .setParams(sceneParams(sceneId, type))
                .execute(OpenableBean.class);
    }

    /**
     * A null sceneId is left out rather than sent as null, and that is how getBoxList asks for
     * every scene; type is always sent. For example, (null, 2) gives {type=2} and (5L, 2) gives
     * {sceneId=5, type=2}.
     */
    private static HashMap<String, Object> sceneParams(Long sceneId, int type) {
        HashMap<String, Object> params = new HashMap<>();
        if (sceneId != null) {
            params.put("sceneId", sceneId);
        }
        params.put("type", type);
        return params;
    }
}
