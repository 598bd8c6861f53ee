package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification GameBoxCreatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GameBoxCreatedNotify extends BaseNotify<GameBoxCreatedNotify.GameBoxCreatedData> {
    public static class GameBoxCreatedData {
        private GiftBaseInfo gift;
        private String user;
        private String room;
        private int num;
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

        public int getNum() {
            return num;
        }

        public String getPriority() {
            return priority;
        }
    }
}
