package app.user;

import bo.a_2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.UsersInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.UserManager;

import app.http.RequestBuilder;

import yn.q_2;

/**
 * Results of this call are not stored locally; the HashMap is returned as the server sent it.
 */
public final class UserApi {
    public static q_2<HashMap> checkDeviceWhite(String androidId) {
        //这个接口不走userInfo
        Map<String, Object> params = new HashMap<>();
        params.put("androidId", androidId);
        return RequestBuilder.create()
                .setUrl("/api/user/mine/device/white")
                .setParams(params)
                .execute(HashMap.class)
                .p(a_2.a());
    }

    /**
     * 获取补偿
     */
    public static q_2<Object> getCompensation() {
        //这个接口不走userInfo
        Map<String, Object> params = new HashMap<>();
        return RequestBuilder.create()
                .setUrl("/api/user/mine/compensation")
                .setParams(params)
                .execute(Object.class)
                .p(a_2.a());
    }

    /**
     * Entries whose code is 0 are stored through UserManager; the returned bean still holds every
     * entry, whatever its code.
     */
    public static q_2<UsersInfoBean> getUsersInfo(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The id list goes into params as a List, unlike getUsersInfoByName, which joins its names
        // into one string.
        params.put("userIds", userIds);
        return RequestBuilder.create()
                .setUrl("/api/user/info/userInfo")
                .setParams(params)
                .execute(UsersInfoBean.class)
                .p(a_2.a())
                .m(usersInfoBean -> {
                    List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean bean : usersInfoBean.getUsers()) {
                        if (bean.getCode() == 0) {
                            users.add(bean.toUser());
                        }
                    }
                    // With no code-0 entries, UserManager is not called and the bean goes on
                    // unchanged.
                    if (users.size() == 0) {
                        return q_2.n(usersInfoBean);
                    } else {
                        // The lambda given to r answers true for any throwable, and the last step
                        // yields the response bean whatever the boolean is.
                        return UserManager.getInstance()
                                .saveUsersAsync(users)
                                .r(throwable -> true)
                                .o(aBoolean -> usersInfoBean);
                    }
                });
    }

    public static q_2<UsersInfoBean> getUsersInfoByName(List<String> names) {
        Map<String, Object> params = new HashMap<>();
        // Names are joined with commas, so ["ann", "bo"] is sent as "ann,bo".
        params.put("names", String.join(",", names));
        return RequestBuilder.create()
                .setUrl("/api/user/info/userInfoByName")
                .setParams(params)
                .execute(UsersInfoBean.class)
                .p(a_2.a())
                .m(usersInfoBean -> {
                    List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean bean : usersInfoBean.getUsers()) {
                        if (bean.getCode() == 0) {
                            users.add(bean.toUser());
                        }
                    }
                    if (users.size() == 0) {
                        return q_2.n(usersInfoBean);
                    } else {
                        return UserManager.getInstance()
                                .saveUsersAsync(users)
                                .r(throwable -> true)
                                .o(aBoolean -> usersInfoBean);
                    }
                });
    }
}
