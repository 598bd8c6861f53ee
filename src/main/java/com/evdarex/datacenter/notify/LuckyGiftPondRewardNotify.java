package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification LuckyGiftPondRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class LuckyGiftPondRewardNotify extends BaseNotify<LuckyGiftPondRewardNotify.LuckyGiftPondRewardData> {
    public static class LuckyGiftPondRewardData {
        private GiftBaseInfo gift;
        private String user;
        private String room;
        private int diamond;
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

        public int getDiamond() {
            return diamond;
        }

        public String getPriority() {
            return priority;
        }
    }
}
