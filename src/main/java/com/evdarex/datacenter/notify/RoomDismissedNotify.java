package com.evdarex.datacenter.notify;

/**
 * Notification RoomDismissedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomDismissedNotify extends BaseNotify<RoomDismissedNotify.RoomDismissedData> {
    public static class RoomDismissedData {
        private long userId;

        public long getUserId() {
            return userId;
        }
    }
}
