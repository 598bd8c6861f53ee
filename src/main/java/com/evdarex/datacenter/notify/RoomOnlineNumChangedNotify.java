package com.evdarex.datacenter.notify;

/**
 * Notification RoomOnlineNumChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomOnlineNumChangedNotify extends BaseNotify<RoomOnlineNumChangedNotify.RoomOnlineNumChangedData> {
    public static class RoomOnlineNumChangedData {
        private int num;

        public int getNum() {
            return num;
        }
    }
}
