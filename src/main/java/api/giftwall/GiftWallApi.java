/*
 * Fetches one user's gift wall by sending userId as a request parameter to /api/user/giftwall/info
 * and returning a Single of the parsed InfoBean.
 */
package api.giftwall;

import com.evdarex.datacenter.http.modules.base.user.giftwall.beans.InfoBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class GiftWallApi {
    public static Single<InfoBean> getGiftWallInfo(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/giftwall/info")
                .setParams(params)
                .execute(InfoBean.class);
    }
}
