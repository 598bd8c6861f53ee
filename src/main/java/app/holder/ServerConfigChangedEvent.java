/*
 * Event that carries a ServerConfigBean; the field is final, so a subscriber reads the bean the
 * event was built with.
 */
package app.holder;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;

/**
 * Event bus event: server config changed.
 */
public class ServerConfigChangedEvent {
    public final ServerConfigBean serverConfig;

    public ServerConfigChangedEvent(ServerConfigBean serverConfig) {
        this.serverConfig = serverConfig;
    }

    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }
}
