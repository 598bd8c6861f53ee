package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoIMGiftReceivedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGiftReceivedNotify extends BaseNotify<MoLiaoIMGiftReceivedNotify.MoLiaoIMGiftReceivedData> {
    public static class MoLiaoIMGiftReceivedData {
        private TUser from;
        private int charm;
        private int income;

        public TUser getFrom() {
            return from;
        }

        public int getCharm() {
            return charm;
        }

        public int getIncome() {
            return income;
        }
    }
}
