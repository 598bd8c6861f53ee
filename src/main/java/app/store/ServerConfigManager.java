/*
 * Keeps the server config in memory and as JSON in MmkvStore. The constructor loads the stored
 * JSON, or, when none is stored, takes the default from ConfigProvider's config data.
 * setServerConfig replaces the config under lock, saves it and posts a ServerConfigChangedEvent
 * through getClient(). That is the event type MoLiaoQuickWordsManager listens for.
 */
package app.store;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;

import com.google.gson.Gson;

import app.holder.ServerConfigChangedEvent;

import app.common.MmkvStore;

import config.ConfigProvider;

import app.inject.ServiceLocator;

public final class ServerConfigManager extends CacheBase {
    public static volatile ServerConfigManager instance;

    public final Object lock = new Object();

    public ServerConfigBean serverConfig;

    public ServerConfigManager() {
        loadServerConfig();
    }

    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    public ServerConfigBean getServerConfig() {
        synchronized (lock) {
            return serverConfig;
        }
    }

    public final void loadServerConfig() {
        String json = MmkvStore.getDefaultStore().decodeString("data_center_server_config");
        // Nothing is written back here, so the ConfigProvider default is stored only once
        // setServerConfig runs.
        if (json == null) {
            serverConfig = ServiceLocator.get(ConfigProvider.class).getConfigData().getServerConfig();
        } else {
            Gson gson = new Gson();
            serverConfig = gson.fromJson(json, ServerConfigBean.class);
        }
    }

    public final void saveServerConfig() {
        Gson gson = new Gson();
        String json = gson.toJson(serverConfig);
        MmkvStore.getDefaultStore().putString("data_center_server_config", json);
    }

    public void setServerConfig(ServerConfigBean serverConfig) {
        synchronized (lock) {
            // Identity check: only a different object is saved and posted.
            if (this.serverConfig == serverConfig) {
                return;
            }
            this.serverConfig = serverConfig;
            saveServerConfig();

            ServerConfigChangedEvent event = new ServerConfigChangedEvent(this.serverConfig);
            getClient().post(event);
        }
    }
}
