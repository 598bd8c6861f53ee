/*
 * Holds the hall ConfigBean, read from Gson JSON in the default MmkvStore when the singleton is
 * built and rewritten there on every change. getConfig and setConfig synchronize on lock11, so a
 * reader waits until a running setConfig has replaced the value, saved it and posted
 * MoLiaoConfigChangedEvent. The event carries both the previous and the new object, letting
 * subscribers compare them.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

import com.google.gson.Gson;

import app.common.MmkvStore;
import app.holder.MoLiaoConfigChangedEvent;

public class MoLiaoConfigManager extends CacheBase
{

    /**
     * Guards config for getConfig and setConfig; loadConfig and saveConfig do not take it
     * themselves and rely on their callers.
     */
    public final Object lock11 = new Object();
    public ConfigBean config;
    public volatile static MoLiaoConfigManager instance = null;

    public static MoLiaoConfigManager getInstance()
    {
        if (instance == null)
        {
            synchronized (MoLiaoConfigManager.class)
            {
                if (instance == null)
                {
                    instance = new MoLiaoConfigManager();
                }
            }
        }
        return instance;
    }

    public MoLiaoConfigManager()
    {
        loadConfig();
    }

    public ConfigBean getConfig()
    {
        synchronized (lock11)
        {
            return config;
        }
    }

    //在构造函数load，在setConfig里面保存
    public final void loadConfig()
    {
        String json = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_config");
        if (json != null)
        {
            ConfigBean config = new Gson().fromJson(json, ConfigBean.class);
            this.config = config;
        }
    }

    public final void saveConfig()
    {
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_config",
                new Gson().toJson(config));
    }

    public void setConfig(ConfigBean config)
    {
        synchronized (lock11)
        {
            //如果config和本地cache不相等，那么更新本地cache
            ConfigBean oldConfig = this.config;

            // Same reference means nothing to do: no save and no change event.
            if (oldConfig == config)
            {
                return;
            }

            this.config = config;
            saveConfig();

            // oldConfig is null when nothing was loaded at construction and this is the first set.
            getClient().post(new MoLiaoConfigChangedEvent(oldConfig, this.config));
        }
    }
}
