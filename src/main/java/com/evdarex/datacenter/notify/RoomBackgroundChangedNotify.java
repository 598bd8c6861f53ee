package com.evdarex.datacenter.notify;

/**
 * Notification RoomBackgroundChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomBackgroundChangedNotify extends BaseNotify<RoomBackgroundChangedNotify.RoomBackgroundChangedData> {
    public static class RoomBackgroundChangedData {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
