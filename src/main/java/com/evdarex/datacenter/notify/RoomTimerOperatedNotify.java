package com.evdarex.datacenter.notify;

/**
 * Notification RoomTimerOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomTimerOperatedNotify extends BaseNotify<RoomTimerOperatedNotify.RoomTimerOperatedData> {
    public static class RoomTimerOperatedData {
        private int type;
        private long endTime;

        public int getType() {
            return type;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
