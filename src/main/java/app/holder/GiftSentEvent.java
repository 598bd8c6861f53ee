package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Event bus event: a gift was sent in a call room. It carries the room's gift notification as
 * the server pushed it (type, time and the data below).
 */
public class GiftSentEvent extends BaseNotify<GiftSentEvent.Data> {

    public static class Data {
        public TUser sender;
        public TUser receiver;
        public GiftBaseInfo gift;
        /**
         * The gift that was bought, when the sent gift was drawn from it (lucky gifts).
         */
        public GiftBaseInfo srcGift;
        public int amount;
        public long price;
        public long lottery;
        public String extra;
        public int comboCount;

        public TUser getSender() {
            return sender;
        }

        public void setSender(TUser sender) {
            this.sender = sender;
        }

        public TUser getReceiver() {
            return receiver;
        }

        public void setReceiver(TUser receiver) {
            this.receiver = receiver;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public void setGift(GiftBaseInfo gift) {
            this.gift = gift;
        }

        public GiftBaseInfo getSrcGift() {
            return srcGift;
        }

        public void setSrcGift(GiftBaseInfo srcGift) {
            this.srcGift = srcGift;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public long getLottery() {
            return lottery;
        }

        public void setLottery(long lottery) {
            this.lottery = lottery;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getComboCount() {
            return comboCount;
        }

        public void setComboCount(int comboCount) {
            this.comboCount = comboCount;
        }
    }
}
