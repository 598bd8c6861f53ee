/*
 * Reports a config change with both the previous and the new ConfigBean, so subscribers can
 * compare them.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

/**
 * Event bus event: mo liao config changed.
 */
public class MoLiaoConfigChangedEvent {
    /**
     * The config in force before the change; config below is the one after it.
     */
    public final ConfigBean oldConfig;
    public final ConfigBean config;

    public MoLiaoConfigChangedEvent(ConfigBean oldConfig, ConfigBean config) {
        this.oldConfig = oldConfig;
        this.config = config;
    }

    public ConfigBean getOldConfig() {
        return oldConfig;
    }

    public ConfigBean getConfig() {
        return config;
    }
}
