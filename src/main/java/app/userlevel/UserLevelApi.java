/*
 * Single parameterless request for the user level configs, parsed into ConfigsBean and returned as
 * a Single.
 */
package app.userlevel;

import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class UserLevelApi {

    public static Single<ConfigsBean> fetchConfigs() {
        return RequestBuilder.create()
                .setUrl("/api/user/level/configs")
                .execute(ConfigsBean.class);
    }

}
