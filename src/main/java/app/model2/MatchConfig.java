/*
 * Holds matching settings: an int type, enabled and locked flags, a range bean from the match
 * order info and a gift config.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.OrderInfoBean;

public class MatchConfig {
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * type, locked, range and gift have setters only, so code that needs them reads the public
     * fields.
     */
    public int type;
    public boolean enabled;
    public boolean locked;
    public OrderInfoBean.RangeBean range;
    public ConfigBean.GiftBean gift;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRange(OrderInfoBean.RangeBean range) {
        this.range = range;
    }
}
