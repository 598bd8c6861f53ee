/*
 * Pairs a dress config with a long expiry; both fields are final, so an item cannot change after
 * construction.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class DressItem {
    public final ConfigBean.DressBean dress;
    public final long expiry;

    public DressItem(ConfigBean.DressBean dress, long expiry) {
        this.dress = dress;
        this.expiry = expiry;
    }

    public ConfigBean.DressBean getDress() {
        return dress;
    }
}
