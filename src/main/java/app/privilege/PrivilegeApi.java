/*
 * Requests the user privilege configs with no parameters and returns the Single from
 * RequestBuilder, typed as ConfigsBean.
 */
package app.privilege;

import com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class PrivilegeApi {

    /** 特权配置 */
    public static Single<ConfigsBean> fetchConfigs() {
        return RequestBuilder.create()
                .setUrl("/api/user/privilege/configs")
                .execute(ConfigsBean.class);
    }
}
