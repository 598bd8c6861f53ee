package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification RoomSendGiftAllMicNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSendGiftAllMicNotify extends BaseNotify<RoomSendGiftAllMicNotify.RoomSendGiftAllMicData> {
    public static class RoomSendGiftAllMicData {
        private TUser sender;
        private GiftBaseInfo gift;
        private int amount;
        private int price;
        private String lottery;

        public TUser getSender() {
            return sender;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public int getAmount() {
            return amount;
        }

        public int getPrice() {
            return price;
        }

        public String getLottery() {
            return lottery;
        }
    }
}
