package app.notice;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

public class RoomGiftNotice extends QueuedNotice {

    public TUser user;
    public LantaRenBaseInfo room;
    public ConfigBean.GiftBean gift;
    public int count;

    public RoomGiftNotice(TUser user, LantaRenBaseInfo room, ConfigBean.GiftBean gift, int count, long time) {
        // Type 5. time is the notification's priority and sets its place in NoticeQueue. count is
        // the number sent in the notification.
        super(5, time);
        this.user = user;
        this.room = room;
        this.gift = gift;
        this.count = count;
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public int getCount() {
        return count;
    }

    public LantaRenBaseInfo getRoom() {
        return room;
    }

    public TUser getUser() {
        return user;
    }

}
