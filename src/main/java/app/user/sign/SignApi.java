/*
 * Two sign-in endpoints through RequestBuilder: getSignInfo fetches the sign-in info with plain
 * execute, and signIn uses executeWithProgress and wraps its bean in an ApiResult.
 */
package app.user.sign;

import com.evdarex.datacenter.http.modules.base.user.sign.bean.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

public class SignApi {
    /**
     * 签到信息
     */
    public static Single<InfoBean> getSignInfo() {
        return RequestBuilder.create()
                .setUrl("/api/user/sign/info")
                .execute(InfoBean.class);
    }

    /**
     * 执行签到
     */
    public static Single<ApiResult<SignInBean>> signIn() {
        return RequestBuilder.create()
                .setUrl("/api/user/sign/sign_in")
                .executeWithProgress(SignInBean.class);
    }
}
