/*
 * Queue entry of base type 2 for a lucky gift reward, holding the user, the room, the resolved
 * gift and the lottery value from the notify.
 */
package app.notice;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

public class LuckyGiftNotice extends QueuedNotice {

    public TUser user;
    public LantaRenBaseInfo room;
    public ConfigBean.GiftBean gift;
    public int lottery;

    public LuckyGiftNotice(TUser user, LantaRenBaseInfo room, ConfigBean.GiftBean gift, int lottery, long time) {
        // The time passed here is the notify's priority, so a higher value moves the notice toward
        // the front of NoticeQueue.
        super(2, time);
        this.user = user;
        this.room = room;
        this.gift = gift;
        this.lottery = lottery;
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public int getLottery() {
        return lottery;
    }

    public LantaRenBaseInfo getRoom() {
        return room;
    }

    public TUser getUser() {
        return user;
    }

}
