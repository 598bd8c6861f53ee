/*
 * Carries the payload of a room gift push: sender, receiver, the gift and srcGift, the amount, a
 * price and a lottery string, each read through a getter.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification RoomSendGiftNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSendGiftNotify extends BaseNotify<RoomSendGiftNotify.RoomSendGiftData> {
    /**
     * With no setters or constructor, a field not filled from outside keeps 0 or null, so sender,
     * receiver, gift, srcGift and lottery may each be null.
     */
    public static class RoomSendGiftData {
        private TUser sender;
        private GiftBaseInfo gift;
        private GiftBaseInfo srcGift;
        private TUser receiver;
        private int amount;
        private int price;
        private String lottery;

        public TUser getSender() {
            return sender;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public GiftBaseInfo getSrcGift() {
            return srcGift;
        }

        public TUser getReceiver() {
            return receiver;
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
