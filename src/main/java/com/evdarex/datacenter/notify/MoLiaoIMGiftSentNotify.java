package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGiftSentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGiftSentNotify extends BaseNotify<MoLiaoIMGiftSentNotify.Data> {
    public static class Data {
        private int type;
        private long giftId;
        private int giftNum;

        public int getType() {
            return type;
        }

        public long getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }

    public static class MoLiaoIMGiftSentData {
        private int type;
        private long giftId;
        private int giftNum;

        public int getType() {
            return type;
        }

        public long getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }
}
