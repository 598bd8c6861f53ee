/*
 * Carries one ConfigBean in a final field, set by the constructor and returned unchanged by
 * getConfig.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;

/**
 * Event bus event: api config.
 */
public class ApiConfigEvent {
    public final ConfigBean config;

    public ApiConfigEvent(ConfigBean config) {
        this.config = config;
    }

    public ConfigBean getConfig() {
        return config;
    }
}
