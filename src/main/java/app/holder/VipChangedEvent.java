/*
 * Event that carries one vip InfoBean, the vip package's type and not the level one; both getters
 * return that field.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;

/**
 * Event bus event: vip changed.
 */
public class VipChangedEvent {
    public final InfoBean vipInfo;

    public VipChangedEvent(InfoBean vipInfo) {
        this.vipInfo = vipInfo;
    }

    public InfoBean getVipInfo() {
        return vipInfo;
    }

    /**
     * Alias of getVipInfo.
     */
    public InfoBean getInfo() {
        return vipInfo;
    }
}
