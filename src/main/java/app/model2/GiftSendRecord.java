/*
 * Records one gift send, with sender, receiver, gift, count and a second gift field, on top of the
 * inherited key pair. equals first checks the class and the key pair through super.equals, then
 * compares all five own fields. hashCode folds the parent hash together with the same five fields,
 * so the two stay consistent.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.Objects;

public class GiftSendRecord extends BaseKeyedEntity {
    public TUser sender;
    public TUser receiver;
    public ConfigBean.GiftBean gift;
    public int count;
    public ConfigBean.GiftBean bonusGift;

    public void setGift(ConfigBean.GiftBean giftBean) {
        this.gift = giftBean;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReceiver(TUser tUser) {
        this.receiver = tUser;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals repeats the class test and compares primaryKey and secondaryKey, so two
        // sends with identical gifts but different keys are not equal.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        GiftSendRecord giftSendRecord = (GiftSendRecord) obj;
        if (this.count != giftSendRecord.count || !Objects.equals(this.sender, giftSendRecord.sender) || !Objects.equals(this.receiver, giftSendRecord.receiver) || !Objects.equals(this.gift, giftSendRecord.gift) || !Objects.equals(this.bonusGift, giftSendRecord.bonusGift)) {
            return false;
        }
        return true;
    }

    public void setSender(TUser tUser) {
        this.sender = tUser;
    }

    public void setBonusGift(ConfigBean.GiftBean giftBean) {
        this.bonusGift = giftBean;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(super.hashCode()), this.sender, this.receiver, this.gift, Integer.valueOf(this.count), this.bonusGift});
    }
}
