/*
 * Requests the signed-in user's profile endpoint through RequestBuilder, and the Single emits the
 * reply as a UserInfoBean.
 */
package sg;

import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The profile of the signed-in user.
 */
public final class SelfProfileApi {

    public static Single<UserInfoBean> getUserInfo() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/info")
                .execute(UserInfoBean.class);
    }
}
