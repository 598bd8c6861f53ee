/*
 * Builds the account passport requests. Each method fills a new params map where needed, sets the
 * endpoint path on a fresh RequestBuilder and returns the Single it produces. The token check and
 * the login calls use execute with the bean class and yield the bare bean. Logout and password
 * reset use executeWithProgress, whose Single carries an ApiResult wrapping the bean, so callers
 * must unwrap it.
 */
package app.passport;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.IsTokenValidBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByDypnsBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByPhoneBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByPhoneCodeBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByTripartiteBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LogoutBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.ResetPasswordBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import result.ApiResult;

import io.reactivex.Single;

/**
 * 账户登录、登出、校验相关
 */
public final class PassportApi {

    /**
     * 校验token是否有效
     */
    public static Single<IsTokenValidBean> isTokenValid() {
        // No params are set; the request carries only what the shared client adds to every call.
        return RequestBuilder.create()
                .setUrl("/api/user/passport/isTokenValid")
                .execute(IsTokenValidBean.class);
    }

    /**
     * 号码认证登录
     *
     * @param loginToken 登录token
     * @return 登录信息bean
     */
    public static Single<LoginByDypnsBean> loginByDypns(@NonNull String loginToken) {
        HashMap<String, Object> params = new HashMap<>();
        // The login token is the only param and is sent exactly as given.
        params.put("loginToken", loginToken);
        return RequestBuilder.create()
                .setUrl("/api/user/passport/loginByDypns")
                .setParams(params)
                .execute(LoginByDypnsBean.class);
    }

    /**
     * 手机号密码登录
     *
     * @param phone    手机号
     * @param password 密码
     * @return 登录信息bean
     */
    public static Single<LoginByPhoneBean> loginByPhone(String phone, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Phone and password are put into the map as passed, with no check or trimming here.
        params.put("password", password);
        return RequestBuilder.create()
                .setUrl("/api/user/passport/loginByPhone")
                .setParams(params)
                .execute(LoginByPhoneBean.class);
    }

    /**
     * 手机号验证码登录
     *
     * @param phone 手机号
     * @param code  登录验证码
     * @return 登录信息bean
     */
    public static Single<LoginByPhoneCodeBean> loginByPhoneCode(String phone, String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return RequestBuilder.create()
                .setUrl("/api/user/passport/loginByPhoneCode")
                .setParams(params)
                .execute(LoginByPhoneCodeBean.class);
    }

    /**
     * 第三方登录
     *
     * @param thirdType    第三方类型
     * @param thirdId      第三方ID
     * @param registerType 注册方式
     * @param inviteCode   邀请码
     * @param openId       openId
     * @return 登录信息bean
     */
    public static Single<LoginByTripartiteBean> loginByTripartite(@NonNull Integer thirdType, @NonNull String thirdId, @Nullable Integer registerType, @Nullable String inviteCode, @Nullable String openId) {
        // thirdType and thirdId are always sent; the three optional values are added only when
        // they are given.
        HashMap<String, Object> params = new HashMap<>();
        params.put("thirdType", thirdType);
        params.put("thirdId", thirdId);
        // A null registerType leaves the key out rather than sending a null value.
        if (registerType != null) {
            params.put("registerType", registerType);
        }
        // inviteCode is dropped when empty as well as when null, while openId is sent even when it
        // is an empty string.
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("inviteCode", inviteCode);
        }
        if (openId != null) {
            params.put("openId", openId);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/passport/loginByTripartite")
                .setParams(params)
                .execute(LoginByTripartiteBean.class);
    }

    /**
     * 登出
     */
    public static Single<ApiResult<LogoutBean>> logout() {
        // Uses executeWithProgress, so the result is an ApiResult rather than the bare LogoutBean.
        return RequestBuilder.create()
                .setUrl("/api/user/passport/logout")
                .executeWithProgress(LogoutBean.class);
    }

    /**
     * 修改密码(忘记密码)
     *
     * @param phone    手机号
     * @param code     验证码
     * @param password 密码
     * @return 重置密码信息bean
     */
    public static Single<ApiResult<ResetPasswordBean>> resetPassword(String phone, String code, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // All three values go into the map as is, even when null, so callers must supply them.
        params.put("password", password);
        return RequestBuilder.create()
                .setUrl("/api/user/passport/resetPassword")
                .setParams(params)
                .executeWithProgress(ResetPasswordBean.class);
    }
}
