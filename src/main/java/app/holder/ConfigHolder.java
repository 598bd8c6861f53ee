/*
 * Wraps one ConfigBean by handing it to the JsonParser superclass constructor.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean;

public class ConfigHolder extends JsonParser<ConfigBean> {
    public ConfigHolder(ConfigBean cfg) {
        super(cfg);
    }
}
