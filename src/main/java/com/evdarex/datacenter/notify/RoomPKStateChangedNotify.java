package com.evdarex.datacenter.notify;

/**
 * Notification RoomPKStateChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomPKStateChangedNotify extends BaseNotify<RoomPKStateChangedNotify.RoomPKStateChangedData> {
    public static class RoomPKStateChangedData {
        private int state;
        private long startTime;
        private long endTime;
        private String result;
        private int redNum;
        private int blueNum;

        public int getState() {
            return state;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getResult() {
            return result;
        }

        public int getRedNum() {
            return redNum;
        }

        public int getBlueNum() {
            return blueNum;
        }
    }
}
