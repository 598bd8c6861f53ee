package com.evdarex.datacenter.notify;

/**
 * Notification RoomSeatBossOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatBossOperatedNotify extends BaseNotify<RoomSeatBossOperatedNotify.RoomSeatBossOperatedData> {
    public static class RoomSeatBossOperatedData {
        private int seat;
        private int type;

        public int getSeat() {
            return seat;
        }

        public int getType() {
            return type;
        }
    }
}
