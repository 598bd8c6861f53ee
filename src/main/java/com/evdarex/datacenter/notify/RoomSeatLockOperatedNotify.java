package com.evdarex.datacenter.notify;

/**
 * Notification RoomSeatLockOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatLockOperatedNotify extends BaseNotify<RoomSeatLockOperatedNotify.RoomSeatLockOperatedData> {
    public static class RoomSeatLockOperatedData {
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
