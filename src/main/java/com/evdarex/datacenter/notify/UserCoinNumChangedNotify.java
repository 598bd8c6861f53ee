package com.evdarex.datacenter.notify;

/**
 * Notification UserCoinNumChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class UserCoinNumChangedNotify extends BaseNotify<UserCoinNumChangedNotify.UserCoinNumChangedData> {
    public static class UserCoinNumChangedData {
        private int coinId;
        private int num;

        public int getCoinId() {
            return coinId;
        }

        public int getNum() {
            return num;
        }
    }
}
