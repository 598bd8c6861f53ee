package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Event bus event (RoomManager's bus): a gift was sent in the voice room, with the time and type
 * of the notice it came from.
 */
public class GiftSendEvent extends BaseNotify<GiftSendEvent.GiftSendData> {

    public static class GiftSendData {
        public TUser sender;
        public TUser receiver;
        public GiftBaseInfo gift;
        /**
         * The gift before a lucky draw turned it into {@link #gift}.
         */
        public GiftBaseInfo srcGift;
        public int amount;
        public int price;
        public String lottery;
        /**
         * Id of the on-screen record of the gift, or null when it is not shown.
         */
        public Long key;
        public boolean fromSelf;

        public void setSender(TUser sender) {
            this.sender = sender;
        }

        public void setReceiver(TUser receiver) {
            this.receiver = receiver;
        }

        public void setGift(GiftBaseInfo gift) {
            this.gift = gift;
        }

        public void setSrcGift(GiftBaseInfo srcGift) {
            this.srcGift = srcGift;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setLottery(String lottery) {
            this.lottery = lottery;
        }

        public void setKey(Long key) {
            this.key = key;
        }

        public void setFromSelf(boolean fromSelf) {
            this.fromSelf = fromSelf;
        }
    }
}
