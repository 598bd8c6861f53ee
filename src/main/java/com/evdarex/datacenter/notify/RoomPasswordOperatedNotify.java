package com.evdarex.datacenter.notify;

/**
 * Notification RoomPasswordOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomPasswordOperatedNotify extends BaseNotify<RoomPasswordOperatedNotify.RoomPasswordOperatedData> {
    public static class RoomPasswordOperatedData {
        private int type;

        public int getType() {
            return type;
        }
    }
}
