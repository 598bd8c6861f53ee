/*
 * Event that holds one ServerConfigBean under the name config, read through the field or getConfig
 * alike.
 */
package app.holder;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;

/**
 * Event bus event: server config.
 */
public class ServerConfigEvent {
    public final ServerConfigBean config;

    public ServerConfigEvent(ServerConfigBean config) {
        this.config = config;
    }

    public ServerConfigBean getConfig() {
        return config;
    }
}
