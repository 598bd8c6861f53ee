/*
 * Wraps the room's sing-first endpoints in RxJava Singles built with RequestBuilder. getSingDetail
 * fetches the room detail and then passes it to fetchPlayerUsers, which stores every player's user
 * record through UserManager before emitting the same DetailBean unchanged. getLikeInfo and
 * submitResult are single requests with no follow-up step. submitResult uses executeWithProgress,
 * so its Single carries an ApiResult wrapper, while the other two use execute and carry the bare
 * bean.
 */
package app.lantaren.sing;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.SubmitResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import result.ApiResult;

import app.store.UserManager;

import app.http.RequestBuilder;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class VoiceSingApi {

    /**
     * 获取房间抢唱详情
     *
     * @param roomId id
     */
    public static Single<DetailBean> getSingDetail(long roomId) {
        // roomId is sent through setParams as a parameter map, not as a JSON body.
        HashMap<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/sing_first/detail")
                .setParams(map)
                .execute(DetailBean.class)
                .flatMap(result -> fetchPlayerUsers(result));
    }

    /**
     * The Boolean from saveUsersAsync is ignored, so subscribers get the detail whether that value
     * is true or false.
     */
    public static DetailBean toDetailResult(DetailBean result,
                                            Boolean aBoolean) throws Exception {
        // 用户保存完成后原样返回详情
        return result;
    }

    /**
     * Expects a non-null players array. When it is empty, the save is skipped and the result is
     * wrapped at once with Single.just.
     */
    public static SingleSource fetchPlayerUsers(
            DetailBean result) throws Exception {
        if (result.getPlayers().length == 0)
            return Single.just(result);
        // One entry per player, in array order. The list is presized to the player count.
        List<TUser> players = new ArrayList<>(result.getPlayers().length);
        for (DetailBean.PlayerBean player : result.getPlayers())
            players.add(player.getUser());
        // The detail is emitted only after the save Single succeeds. An error from saveUsersAsync
        // ends the getSingDetail chain as that error, and no detail is emitted.
        return UserManager.getInstance()
                .saveUsersAsync(players)
                .map(aBoolean -> toDetailResult(result, aBoolean));
    }

    /**
     * 获取喜欢信息
     */
    public static Single<LikeInfoBean> getLikeInfo() {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/sing_first/like_info")
                .execute(LikeInfoBean.class);
    }

    /**
     * 提交结果
     *
     * @param roomId  id
     * @param success 结果
     */
    public static Single<ApiResult<SubmitResultBean>> submitResult(long roomId, boolean success) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("success", success);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/sing_first/submit_result")
                .setParams(map)
                .executeWithProgress(SubmitResultBean.class);
    }

}
