package com.evdarex.datacenter.notify;

/**
 * Notification RoomPublicScreenOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomPublicScreenOperatedNotify extends BaseNotify<RoomPublicScreenOperatedNotify.RoomPublicScreenOperatedData> {
    public static class RoomPublicScreenOperatedData {
        private int type;

        public int getType() {
            return type;
        }
    }
}
