/*
 * Keeps the chat-setting ConfigBean in memory and mirrors it to the default MmkvStore under one
 * key through getObject and putObject. The constructor loads whatever is stored, and setConfig
 * replaces and saves the value unless the very same reference is passed.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean;

import app.common.MmkvStore;

public class MoLiaoChatSettingManager extends CacheBase
{
    public static volatile MoLiaoChatSettingManager instance = null;

    public ConfigBean config;

    public static MoLiaoChatSettingManager getInstance()
    {
        if (instance == null)
        {
            instance = new MoLiaoChatSettingManager();
        }
        return instance;
    }

    public MoLiaoChatSettingManager()
    {
        loadConfig();
    }

    public ConfigBean getConfig()
    {
        return config;
    }

    public final void loadConfig()
    {
        config = MmkvStore.getDefaultStore().getObject("data_center_mo_liao_chat_setting_config",
                ConfigBean.class);
    }

    public final void saveConfig()
    {
        MmkvStore.getDefaultStore().putObject("data_center_mo_liao_chat_setting_config", config);
    }

    //如果config和本地cache不相等，那么更新本地cache
    public void setConfig(ConfigBean config)
    {
        // Reference comparison: an equal but distinct object still triggers a save.
        if (this.config == config)
        {
            return;
        }

        this.config = config;
        saveConfig();
    }
}
