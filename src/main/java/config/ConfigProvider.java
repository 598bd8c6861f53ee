package config;

import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.google.gson.Gson;
import com.xiayueapp.love.R;

import app.api.Observable;

/**
 * The app's build-time configuration: the local config (server-config URL, channel, SDK keys),
 * the switches of the app config and the server config used before the first fetch. Registered
 * as the app's Observable: refresh marks the user as active and tells the listeners.
 */
public class ConfigProvider extends Observable {

    public static volatile ConfigProvider instance;

    public final LocalConfigBean localConfig = new LocalConfigBean();

    public final AppConfig config = new AppConfig();

    public final ConfigData configData = new ConfigData();

    /**
     * The ring tone offered when the user has chosen none. The app bundles none, so it is null.
     */
    public ConfigInfo defaultTone;

    /**
     * Elapsed real time of the last refresh, that is of the last user interaction.
     */
    public long lastActiveTime;

    public static ConfigProvider getInstance() {
        if (instance == null) {
            synchronized (ConfigProvider.class) {
                if (instance == null) {
                    instance = new ConfigProvider();
                }
            }
        }
        return instance;
    }

    public LocalConfigBean getLocalConfig() {
        return localConfig;
    }

    public AppConfig getConfig() {
        return config;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public ConfigInfo getDefaultTone() {
        return defaultTone;
    }

    public String getAppName() {
        return Utils.getApp().getString(R.string.app_name);
    }

    /**
     * The folder under DCIM where saved pictures and videos go.
     */
    public String getFolderName() {
        return getAppName();
    }

    @Override
    public void refresh() {
        lastActiveTime = SystemClock.elapsedRealtime();
        notifyListeners();
    }

    /**
     * Switches of this build.
     */
    public class AppConfig {
        public boolean enableThirdShare = true;

        public String getChannelCode() {
            return localConfig.getChannelCode();
        }

        public boolean getEnableThirdLogin() {
            return localConfig.getEnableThirdLogin();
        }

        public boolean getEnableThirdShare() {
            return enableThirdShare;
        }
    }

    /**
     * The server config in force until one is fetched and stored: its API and file servers are
     * the server of the local config.
     */
    public static class ConfigData {
        public final ServerConfigBean serverConfig;

        public ConfigData() {
            String serverUrl = LocalConfigBean.getServerUrl();
            String json = "{\"code\":0,\"data\":{\"apiServer\":\"" + serverUrl + "\",\"fileServer\":\""
                    + serverUrl + "/files/\",\"updateHost\":\"" + serverUrl + "\",\"updateUrl\":\"/config/android.json\"}}";
            serverConfig = new Gson().fromJson(json, ServerConfigBean.class);
        }

        public ServerConfigBean getServerConfig() {
            return serverConfig;
        }
    }

    /**
     * A config entry with an id, such as the default ring tone.
     */
    public static class ConfigInfo {
        public long id;
        public String name;
        public int duration;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getDuration() {
            return duration;
        }
    }
}
