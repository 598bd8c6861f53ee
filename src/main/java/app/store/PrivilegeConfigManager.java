/*
 * Keeps the privilege ConfigsBean in memory, backed by MmkvStore under a fixed key and loaded once
 * in the constructor. setConfig swaps the object under lock, writes it back and posts a
 * PrivilegeConfigChangedEvent through getClient().
 */
package app.store;

import com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean;

import app.holder.PrivilegeConfigChangedEvent;

import app.common.MmkvStore;

public class PrivilegeConfigManager extends CacheBase {

    public static volatile PrivilegeConfigManager instance;

    public final Object lock = new Object();
    public ConfigsBean config;

    public PrivilegeConfigManager() {
        loadConfig();
    }

    public static PrivilegeConfigManager getInstance() {
        if (instance == null) {
            synchronized (PrivilegeConfigManager.class) {
                if (instance == null) {
                    instance = new PrivilegeConfigManager();
                }
            }
        }
        return instance;
    }

    public ConfigsBean getConfig() {
        synchronized (lock) {
            return config;
        }
    }

    public final void loadConfig() {
        config = MmkvStore.getDefaultStore().getObject("data_center_privilege_config", ConfigsBean.class);
    }

    public final void saveConfig() {
        MmkvStore.getDefaultStore().putObject("data_center_privilege_config", config);
    }

    public void setConfig(ConfigsBean config) {
        synchronized (lock) {
            // Reference comparison: the same object passed again, even after in-place edits, is
            // neither saved nor announced.
            if (this.config == config) {
                return;
            }
            this.config = config;
            saveConfig();

            // The event is built from the stored field after the save, so it carries the object
            // just persisted.
            PrivilegeConfigChangedEvent event = new PrivilegeConfigChangedEvent(this.config);
            getClient().post(event);
        }
    }
}
