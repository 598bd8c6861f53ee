/*
 * Wraps the block and online-visibility endpoints as Singles typed as Object. Each method puts its
 * arguments into a HashMap under fixed keys and passes it to setParams, not as a JSON body. The
 * response is parsed with Object.class, so callers get no typed bean and must read the result
 * themselves. Block and unblock take only the target id. The visibility edit and the visibility
 * query take both user ids.
 */
package app.user.relation;

import java.util.HashMap;
import java.util.Map;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * 用户关系接口
 */
public class RelationApi {

    /**
     * 拉黑
     *
     * @param targetUserId 目标用户ID
     */
    public static Single<Object> addBlock(Long targetUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("targetUserId", targetUserId);
        return RequestBuilder.create()
                .setUrl("/api/user/block/add")
                .setParams(map)
                .execute(Object.class);
    }

    /**
     * 在线隐身设置
     *
     * @param userId    设置操作用户
     * @param himUserId 被设置的用户
     * @param type      类型
     */
    public static Single<Object> editOnlineStatus(Long userId, Long himUserId, int type) {
        Map<String, Object> map = new HashMap<>();
        // The ids are boxed Long, so a null argument is stored in the map as a null value instead
        // of failing here.
        map.put("userId", userId);
        map.put("himUserId", himUserId);
        map.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/online/edit")
                .setParams(map)
                .execute(Object.class);
    }

    /**
     * 在线隐身查询
     *
     * @param userId    当前用户
     * @param himUserId 对方用户
     */
    public static Single<Object> checkHidden(Long userId, Long himUserId) {
        // This sends the same two keys as editOnlineStatus but no type, and it queries the setting
        // instead of changing it.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("himUserId", himUserId);
        return RequestBuilder.create()
                .setUrl("/api/online/isYinShen")
                .setParams(map)
                .execute(Object.class);
    }

    /**
     * 取消拉黑
     *
     * @param targetUserId 目标用户ID
     */
    public static Single<Object> removeBlock(Long targetUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("targetUserId", targetUserId);
        return RequestBuilder.create()
                .setUrl("/api/user/block/remove")
                .setParams(map)
                .execute(Object.class);
    }
}
