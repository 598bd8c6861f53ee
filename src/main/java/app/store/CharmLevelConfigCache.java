/*
 * Caches the charm level configs bean in memory and as Gson JSON in the MmkvStore default store
 * under data_center_charm_level_config. Building the singleton loads any saved copy, leaving
 * config null if none exists; setConfig replaces and saves it without notifying anyone.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;

import app.common.MmkvStore;

import com.google.gson.Gson;

public class CharmLevelConfigCache extends CacheBase {
    public static CharmLevelConfigCache instance = null;

    public ConfigsBean config;

    public CharmLevelConfigCache() {
        this.loadConfig();
    }

    /**
     * Created on first call with a plain null check; that first call also reads storage through
     * the constructor.
     */
    public static CharmLevelConfigCache getInstance() {
        if (instance == null) {
            instance = new CharmLevelConfigCache();
        }
        return instance;
    }

    public ConfigsBean getConfig() {
        return this.config;
    }

    public final void loadConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_charm_level_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.config = jsonParser.fromJson(text, ConfigsBean.class);
    }

    public final void saveConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.config);
        MmkvStore.getDefaultStore().putString("data_center_charm_level_config", text);
    }

    /**
     * The check is by identity, so an equal but distinct object is still stored and saved.
     */
    public void setConfig(ConfigsBean config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        this.saveConfig();
    }
}
