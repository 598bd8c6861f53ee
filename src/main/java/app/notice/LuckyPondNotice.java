/*
 * Queue entry of base type 3 for a lucky pond reward, holding the user, the room, the resolved
 * gift and a diamond amount.
 */
package app.notice;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

public class LuckyPondNotice extends QueuedNotice {

    public TUser user;
    public LantaRenBaseInfo room;
    public ConfigBean.GiftBean gift;
    /**
     * Declared as long to match the notify's getDiamond value without narrowing.
     */
    public long diamonds;

    public LuckyPondNotice(TUser user, LantaRenBaseInfo room, ConfigBean.GiftBean gift, long diamonds, long time) {
        super(3, time);
        this.user = user;
        this.room = room;
        this.gift = gift;
        // room is stored, but no getter exposes it, so callers read the public field.
        this.diamonds = diamonds;
    }

    public long getDiamonds() {
        return diamonds;
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public TUser getUser() {
        return user;
    }

}
