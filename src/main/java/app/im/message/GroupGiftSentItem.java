/*
 * Row data for a group gift notice. It is tagged with item type 100015 so GroupGiftSentProvider
 * renders it, and it holds the receiving user, the gift and its count.
 */
package app.im.message;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import payload.BasePayload;

public class GroupGiftSentItem extends BasePayload {

    public final ConfigBean.GiftBean gift;
    public final int num;
    /**
     * Not final, because GroupGiftSentProvider swaps in fresh user info when the user cache
     * changes.
     */
    public TUser user;


    public GroupGiftSentItem(TUser user, ConfigBean.GiftBean gift, int num) {
        setItemType(100015);
        this.user = user;
        this.gift = gift;
        this.num = num;
    }


    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public int getNumber() {
        return num;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }
}
