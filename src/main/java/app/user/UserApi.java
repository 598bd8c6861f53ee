/*
 * Wraps the user endpoints: the device check, compensation, user lookup by id or name, profile and
 * password changes, and account and phone binding. Each call builds a parameter map, sends it
 * through RequestBuilder and returns a Single. The two lookups also cache every user with code 0
 * in UserManager before emitting the answer. The edit and binding calls go through post or
 * executeWithProgress and yield ApiResult values, while the rest use plain execute.
 */
package app.user;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.UsersInfoBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.BindTripartiteBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.VerifyPhoneBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.UserManager;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

public final class UserApi {
    /**
     * The answer is parsed into a raw HashMap and delivered on the Android main thread.
     */
    public static Single<HashMap> checkDeviceWhite(String androidId) {
        //这个接口不走userInfo
        Map<String, Object> params = new HashMap<>();
        params.put("androidId", androidId);
        return RequestBuilder.create()
                .setUrl("/api/user/mine/device/white")
                .setParams(params)
                .execute(HashMap.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取补偿
     */
    public static Single<Object> getCompensation() {
        //这个接口不走userInfo
        Map<String, Object> params = new HashMap<>();
        // The map stays empty, so no parameters are sent, and the answer is parsed as a plain
        // Object.
        return RequestBuilder.create()
                .setUrl("/api/user/mine/compensation")
                .setParams(params)
                .execute(Object.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<UsersInfoBean> getUsersInfo(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return RequestBuilder.create()
                .setUrl("/api/user/info/userInfo")
                .setParams(params)
                .execute(UsersInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(usersInfoBean -> {
                    // Only entries with code 0 are turned into TUser and cached. The others are
                    // skipped but stay in the emitted bean.
                    List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean bean : usersInfoBean.getUsers()) {
                        if (bean.getCode() == 0) {
                            users.add(bean.toUser());
                        }
                    }
                    // With nothing to cache, the bean is emitted at once without touching
                    // UserManager.
                    if (users.size() == 0) {
                        return Single.just(usersInfoBean);
                    } else {
                        // A failed save is turned into true, so the caller still gets the fetched
                        // bean. This lambda runs on the main thread because of the observeOn
                        // above.
                        return UserManager.getInstance()
                                .saveUsersAsync(users)
                                .onErrorReturn(throwable -> true)
                                .map(aBoolean -> usersInfoBean);
                    }
                });
    }

    public static Single<UsersInfoBean> getUsersInfoByName(List<String> names) {
        Map<String, Object> params = new HashMap<>();
        // Names are sent as one comma-joined value, e.g. [amy, bo] becomes amy,bo. The reply is
        // cached the same way as in getUsersInfo.
        params.put("names", String.join(",", names));
        return RequestBuilder.create()
                .setUrl("/api/user/info/userInfoByName")
                .setParams(params)
                .execute(UsersInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(usersInfoBean -> {
                    List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean bean : usersInfoBean.getUsers()) {
                        if (bean.getCode() == 0) {
                            users.add(bean.toUser());
                        }
                    }
                    if (users.size() == 0) {
                        return Single.just(usersInfoBean);
                    } else {
                        return UserManager.getInstance()
                                .saveUsersAsync(users)
                                .onErrorReturn(throwable -> true)
                                .map(aBoolean -> usersInfoBean);
                    }
                });
    }

    /**
     * Changes the nickname and signature of the signed-in user.
     */
    public static Single<ApiResult<Object>> updateInfo(String nickName, String signature) {
        HashMap<String, Object> params = new HashMap<>();
        putIfNotNull(params, "nickName", nickName);
        putIfNotNull(params, "signature", signature);
        return post("/api/user/mine/update_info", params);
    }

    /**
     * Changes the profile of the signed-in user; null fields are left unchanged.
     */
    public static Single<ApiResult<Object>> updateProfile(String nickName, String portrait, Integer gender, String signature,
                                                          String address, Long birthday, String occupation, Integer voice) {
        HashMap<String, Object> params = new HashMap<>();
        putIfNotNull(params, "nickName", nickName);
        putIfNotNull(params, "portrait", portrait);
        putIfNotNull(params, "gender", gender);
        putIfNotNull(params, "signature", signature);
        putIfNotNull(params, "address", address);
        putIfNotNull(params, "birthday", birthday);
        putIfNotNull(params, "occupation", occupation);
        putIfNotNull(params, "voice", voice);
        return post("/api/user/mine/update_profile", params);
    }

    public static Single<ApiResult<Object>> changePassword(String newPassword, String confirmPassword, String oldPassword) {
        HashMap<String, Object> params = new HashMap<>();
        // Both new-password values are put even when null, since HashMap accepts null values. Only
        // oldPassword is left out when it is null.
        params.put("newPassword", newPassword);
        params.put("confirmPassword", confirmPassword);
        putIfNotNull(params, "oldPassword", oldPassword);
        return post("/api/user/mine/change_password", params);
    }

    /**
     * Sets the login password of an account that has none (its only caller, the set-password
     * screen, passes the encoded password).
     */
    public static Single<ApiResult<Object>> updateMobile(String mobile) {
        HashMap<String, Object> params = new HashMap<>();
        // This uses the same endpoint as bindAccount, but the argument goes in under the password
        // key and no phone key is sent.
        params.put("password", mobile);
        return post("/api/user/mine/bind_account", params);
    }

    /**
     * Binds a phone number and password to an account that signed up another way.
     */
    public static Single<ApiResult<Object>> bindAccount(String phone, String password) {
        HashMap<String, Object> params = new HashMap<>();
        // Both phone and password are put even when null.
        params.put("phone", phone);
        params.put("password", password);
        return post("/api/user/mine/bind_account", params);
    }

    /**
     * Binds a WeChat or QQ account (type as in loginByTripartite).
     */
    public static Single<ApiResult<BindTripartiteBean>> bindThirdParty(Integer type, String openId, String code) {
        HashMap<String, Object> params = new HashMap<>();
        // thirdType is always sent, while openId and code are sent only when given. The call uses
        // the progress variant and parses a BindTripartiteBean.
        params.put("thirdType", type);
        putIfNotNull(params, "openId", openId);
        putIfNotNull(params, "code", code);
        return RequestBuilder.create()
                .setUrl("/api/user/mine/bind_tripartite")
                .setParams(params)
                .executeWithProgress(BindTripartiteBean.class);
    }

    /**
     * Checks the SMS code sent to the bound phone before it is changed; the answer carries the
     * token of the next step.
     */
    public static Single<VerifyPhoneBean> verifyPhone(String phone, String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // Uses plain execute, not the progress variant used by the binding calls.
        return RequestBuilder.create()
                .setUrl("/api/user/mine/verify_phone")
                .setParams(params)
                .execute(VerifyPhoneBean.class);
    }

    /**
     * Shared by the profile, password and account-binding calls. executeWithProgress with
     * Object.class yields the answer wrapped in ApiResult.
     */
    private static Single<ApiResult<Object>> post(String url, HashMap<String, Object> params) {
        return RequestBuilder.create()
                .setUrl(url)
                .setParams(params)
                .executeWithProgress(Object.class);
    }

    /**
     * A null value leaves the key absent rather than storing null, so the request carries only the
     * given fields.
     */
    private static void putIfNotNull(HashMap<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
