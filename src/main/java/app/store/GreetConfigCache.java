/*
 * Persists the greeting config bean as Gson JSON in the MmkvStore default store under
 * data_center_mo_liao_greet_config and keeps the live copy in memory. Construction loads it, so
 * config stays null until a copy has been saved or setConfig runs; setConfig saves each new object
 * and posts nothing.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean;

import app.common.MmkvStore;

import com.google.gson.Gson;

public class GreetConfigCache extends CacheBase {

    public static GreetConfigCache instance = null;

    public ConfigBean config;

    public GreetConfigCache() {
        this.loadConfig();
    }

    public static GreetConfigCache getInstance() {
        if (instance == null) {
            instance = new GreetConfigCache();
        }
        return instance;
    }

    public ConfigBean getConfig() {
        return this.config;
    }

    public final void loadConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_greet_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.config = jsonParser.fromJson(text, ConfigBean.class);
    }

    public final void saveConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.config);
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_greet_config", text);
    }

    /**
     * Compared by reference; passing null clears the field and saves the JSON text null.
     */
    public void setConfig(ConfigBean config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        this.saveConfig();
    }
}
