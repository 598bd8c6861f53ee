package com.evdarex.datacenter.notify;

/**
 * Notification RoomMicUseTypeChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomMicUseTypeChangedNotify extends BaseNotify<RoomMicUseTypeChangedNotify.RoomMicUseTypeChangedData> {
    public static class RoomMicUseTypeChangedData {
        private int type;

        public int getType() {
            return type;
        }
    }
}
