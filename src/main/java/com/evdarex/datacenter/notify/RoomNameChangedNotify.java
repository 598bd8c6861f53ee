package com.evdarex.datacenter.notify;

/**
 * Notification RoomNameChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomNameChangedNotify extends BaseNotify<RoomNameChangedNotify.RoomNameChangedData> {
    public static class RoomNameChangedData {
        private String name;

        public String getName() {
            return name;
        }
    }
}
