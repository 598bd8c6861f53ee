/*
 * Fetches the charm configuration as a Single that emits a ConfigsBean, built through
 * RequestBuilder against the charm configs path with no parameters.
 */
package app.charm;

import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class CharmConfigApi {
    public static Single<ConfigsBean> getCharmConfigs() {
        return RequestBuilder
                .create()
                .setUrl("/api/user/charm/configs")
                .execute(ConfigsBean.class);
    }
}
