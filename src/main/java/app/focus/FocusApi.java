package app.focus;

import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Follow state of users, and the gift that the signed-in user adds to a user's voice card.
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
     * Adds a gift of the given coin type; paid from the own balance.
     */
    public static Single<ApiResult<Object>> fetchVoice(long giftId, int coinType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("giftId", giftId);
        params.put("coinType", coinType);
        return RequestBuilder.create()
                .setUrl("/api/user/voice/gift/add")
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
