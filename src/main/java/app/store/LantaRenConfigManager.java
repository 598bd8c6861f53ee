/*
 * Keeps the voice-room ConfigBean in memory, mirrored to MmkvStore under a fixed key. The
 * constructor loads the stored copy, so the first getInstance call reads storage. setConfig
 * replaces the object under lock, writes it back and posts a ConfigHolder through getClient().
 * getConfig and setConfig share one lock.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean;

import app.holder.ConfigHolder;

import app.common.MmkvStore;

public class LantaRenConfigManager extends CacheBase {

    public static volatile LantaRenConfigManager instance;

    public final Object lock = new Object();
    public ConfigBean config;

    public LantaRenConfigManager() {
        loadConfig();
    }

    public static LantaRenConfigManager getInstance() {
        if (instance == null) {
            synchronized (LantaRenConfigManager.class) {
                if (instance == null) {
                    instance = new LantaRenConfigManager();
                }
            }
        }
        return instance;
    }

    public ConfigBean getConfig() {
        synchronized (lock) {
            return config;
        }
    }

    public final void loadConfig() {
        config = MmkvStore.getDefaultStore().getObject("data_center_voice_room_config", ConfigBean.class);
    }

    public final void saveConfig() {
        MmkvStore.getDefaultStore().putObject("data_center_voice_room_config", config);
    }

    public void setConfig(ConfigBean config) {
        synchronized (lock) {
            // Compared by reference, so passing the same object again neither saves nor posts,
            // even if it was changed in place.
            if (this.config == config) {
                return;
            }
            this.config = config;
            saveConfig();
            getClient().post(new ConfigHolder(this.config));
        }
    }
}
