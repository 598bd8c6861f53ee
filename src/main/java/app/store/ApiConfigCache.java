/*
 * Keeps the API configuration bean in memory and mirrors it as Gson JSON in the MmkvStore default
 * store under data_center_api_config. The constructor loads it, so getInstance hands back a cache
 * already filled from storage, or holding null when nothing was saved. setConfig replaces it,
 * saves it, then announces it. getConfig and setConfig share the instance monitor, while
 * loadConfig and saveConfig take no lock of their own.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;

import app.common.MmkvStore;

import app.holder.ApiConfigEvent;

import com.google.gson.Gson;

public final class ApiConfigCache extends CacheBase {
    public static volatile ApiConfigCache instance;

    public ConfigBean config;

    public ApiConfigCache() {
        this.loadConfig();
    }

    /**
     * Double-checked locking on the volatile field builds a single instance even when threads race
     * on first use.
     */
    public static ApiConfigCache getInstance() {
        if (instance == null) {
            synchronized (ApiConfigCache.class) {
                if (instance == null) {
                    instance = new ApiConfigCache();
                }
            }
        }
        return instance;
    }

    public synchronized ConfigBean getConfig() {
        return this.config;
    }

    public final void loadConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_api_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.config = jsonParser.fromJson(text, ConfigBean.class);
    }

    public final void saveConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.config);
        MmkvStore.getDefaultStore().putString("data_center_api_config", text);
    }

    /**
     * The ApiConfigEvent goes to getClient().post only after the new config is saved, and only for a
     * different object.
     */
    public synchronized void setConfig(ConfigBean config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        this.saveConfig();
        getClient().post(new ApiConfigEvent(this.config));
    }
}
