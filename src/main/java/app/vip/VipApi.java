/*
 * Fetches one user's VIP info by posting their id to a fixed endpoint through RequestBuilder,
 * yielding an ApiResult that wraps InfoBean.
 */
package app.vip;

import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * VIP membership of a user.
 */
public final class VipApi {

    public static Single<ApiResult<InfoBean>> fetchVipInfo(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        // The id is boxed as a Long under the "userId" key.
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/vip/info")
                .setParams(params)
                .executeWithProgress(InfoBean.class);
    }
}
