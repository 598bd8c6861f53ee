package com.evdarex.datacenter.notify;

/**
 * Notification RoomHotChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomHotChangedNotify extends BaseNotify<RoomHotChangedNotify.RoomHotChangedData> {
    public static class RoomHotChangedData {
        private String hot;

        public String getHot() {
            return hot;
        }
    }
}
