package com.evdarex.datacenter.notify;

/**
 * Notification RoomAllMicOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomAllMicOperatedNotify extends BaseNotify<RoomAllMicOperatedNotify.RoomAllMicOperatedData> {
    public static class RoomAllMicOperatedData {
        private int type;

        public int getType() {
            return type;
        }
    }
}
