package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGroupGiftSentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGroupGiftSentNotify extends BaseNotify<MoLiaoIMGroupGiftSentNotify.Data> {
    public static class Data {
        private long giftId;
        private long receiver;
        private int giftNum;

        public long getGiftId() {
            return giftId;
        }

        public long getReceiver() {
            return receiver;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }

    public static class MoLiaoIMGroupGiftSentData {
        private long giftId;
        private String receiver;
        private int giftNum;

        public long getGiftId() {
            return giftId;
        }

        public String getReceiver() {
            return receiver;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }
}
