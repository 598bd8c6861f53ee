package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Event bus event (RoomManager's bus): a gift was sent to everyone on the microphones of the
 * voice room, with the time and type of the notice it came from.
 */
public class GiftAllMicEvent extends BaseNotify<GiftAllMicEvent.GiftAllMicData> {

    public static class GiftAllMicData {
        public TUser sender;
        public GiftBaseInfo gift;
        public int amount;
        public int price;
        public String lottery;
        /**
         * Id of the on-screen record of the gift, or null when it is not shown.
         */
        public Long key;

        public void setSender(TUser sender) {
            this.sender = sender;
        }

        public void setGift(GiftBaseInfo gift) {
            this.gift = gift;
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
    }
}
