/*
 * Delivers the privilege configuration after a change as a ConfigsBean; only the new config
 * travels, not the old one.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean;

/**
 * Event bus event: privilege config changed.
 */
public class PrivilegeConfigChangedEvent {
    public final ConfigsBean config;

    public PrivilegeConfigChangedEvent(ConfigsBean config) {
        this.config = config;
    }

    public ConfigsBean getConfig() {
        return config;
    }
}
