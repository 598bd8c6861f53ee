package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMHeartbeatGiftPreSentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMHeartbeatGiftPreSentNotify extends BaseNotify<MoLiaoIMHeartbeatGiftPreSentNotify.Data> {
    public static class Data {
        private long giftId;
        private int giftNum;

        public long getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }

    public static class MoLiaoIMHeartbeatGiftPreSentData {
        private long giftId;
        private int giftNum;

        public long getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }
}
