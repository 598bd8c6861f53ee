/*
 * Reads the voice config bean with MmkvStore getObject under data_center_voice_config when the
 * double-checked singleton is first built, and keeps it in config. No method here saves it back.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import app.common.MmkvStore;

public class VoiceConfigCache extends CacheBase {
    public static volatile VoiceConfigCache instance;

    public ConfigBean config;

    public final Object lock = new Object();

    public VoiceConfigCache() {
        this.loadConfig();
    }

    public static VoiceConfigCache getInstance() {
        if (instance == null) {
            synchronized (VoiceConfigCache.class) {
                if (instance == null) {
                    instance = new VoiceConfigCache();
                }
            }
        }
        return instance;
    }

    public final void loadConfig() {
        this.config = MmkvStore.getDefaultStore().getObject("data_center_voice_config", ConfigBean.class);
    }
}
