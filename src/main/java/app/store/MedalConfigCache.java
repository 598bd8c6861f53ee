/*
 * Caches the medal config bean in memory and as Gson JSON in the MmkvStore default store under
 * data_center_mo_liao_medal_config. It reads the saved copy when the singleton is first built and
 * saves each new object given to setConfig, posting no event.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

import app.common.MmkvStore;

import com.google.gson.Gson;

public class MedalConfigCache extends CacheBase {
    public static volatile MedalConfigCache instance;

    public ConfigBean config;

    public MedalConfigCache() {
        this.loadConfig();
    }

    /**
     * Built on the first call by a plain null check.
     */
    public static MedalConfigCache getInstance() {
        if (instance == null) {
            instance = new MedalConfigCache();
        }
        return instance;
    }

    public ConfigBean getConfig() {
        return this.config;
    }

    /**
     * With no stored text, config keeps its initial null.
     */
    public final void loadConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_medal_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.config = jsonParser.fromJson(text, ConfigBean.class);
    }

    public final void saveConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.config);
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_medal_config", text);
    }

    public void setConfig(ConfigBean config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        this.saveConfig();
    }
}
