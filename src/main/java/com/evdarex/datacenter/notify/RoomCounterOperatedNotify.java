package com.evdarex.datacenter.notify;

/**
 * Notification RoomCounterOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomCounterOperatedNotify extends BaseNotify<RoomCounterOperatedNotify.RoomCounterOperatedData> {
    public static class RoomCounterOperatedData {
        private int type;

        public int getType() {
            return type;
        }
    }
}
