/*
 * Caches a ConfigsBean in memory and persists it as Gson JSON under one key in the default
 * MmkvStore. The constructor loads the stored JSON, so config stays null when nothing has been
 * saved yet; setConfig replaces the cached object and writes it back.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;

import com.google.gson.Gson;

import app.common.MmkvStore;

public class LevelConfigManager extends CacheBase
{
    /**
     * Created on the first getInstance call; the constructor reads storage at that moment.
     */
    public static LevelConfigManager instance = null;
    public ConfigsBean config;

    public static LevelConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new LevelConfigManager();
        }
        return instance;
    }

    public LevelConfigManager()
    {
        loadConfig();
    }

    public ConfigsBean getConfig()
    {
        return config;
    }

    public final void loadConfig()
    {
        String json = MmkvStore.getDefaultStore().decodeString("data_center_level_config");
        if (json != null)
        {
            config = new Gson().fromJson(json, ConfigsBean.class);
        }
    }

    public final void saveConfig()
    {
        MmkvStore.getDefaultStore().putString("data_center_level_config",
                new Gson().toJson(config));
    }

    //如果config和本地cache不相等，那么更新本地cache
    public void setConfig(ConfigsBean config)
    {
        // == compares references, so a new object with equal contents is still stored and saved.
        if (this.config == config)
        {
            return;
        }

        this.config = config;
        saveConfig();
    }
}
