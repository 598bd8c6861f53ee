package app.focus;

import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Follow state of users, and following or unfollowing a user.
 */
public final class FocusApi {

    /**
     * Whether the signed-in user follows each of the given users.
     */
    public static Single<IsFocusBean> checkFocus(List<Long> userIds) {
        return RequestBuilder.create()
                .setUrl("/api/user/follow/isFocus")
                .setJsonBody(new Gson().toJson(userIds))
                .execute(IsFocusBean.class);
    }

    /**
     * Follows the user, or with isFocus 1 (already followed) takes the follow back.
     */
    public static Single<ApiResult<Object>> fetchVoice(long userId, int isFocus) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl(isFocus == 1 ? "/api/user/follow/remove" : "/api/user/follow/add")
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
