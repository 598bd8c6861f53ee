package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification LuckyGiftRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class LuckyGiftRewardNotify extends BaseNotify<LuckyGiftRewardNotify.LuckyGiftRewardData> {
    public static class LuckyGiftRewardData {
        private GiftBaseInfo gift;
        private String user;
        private String room;
        private String lottery;
        private String priority;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public String getUser() {
            return user;
        }

        public String getRoom() {
            return room;
        }

        public String getLottery() {
            return lottery;
        }

        public String getPriority() {
            return priority;
        }
    }
}
