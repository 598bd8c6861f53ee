/*
 * Static wrapper that builds one request through RequestBuilder and returns it as an RxJava Single
 * of InFriendBlacklists.
 */
package friend;

import com.evdarex.datacenter.http.modules.base.user.friend.beans.InFriendBlacklists;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class FriendBlacklistApi {

    /**
     * 查询好友黑名单关系
     *
     * @param userId 用户id
     */
    public static Single<InFriendBlacklists> getFriendBlacklist(Long userId) {
        HashMap<String, Object> params = new HashMap<>();
        // userId is a boxed Long and is put as-is; a null value goes into the HashMap unchanged.
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/relation/inFriendBlacklists")
                .setParams(params)
                .execute(InFriendBlacklists.class);
    }

}
