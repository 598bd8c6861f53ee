package com.evdarex.datacenter.notify;

/**
 * Notification RoomTimerTimeAddedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomTimerTimeAddedNotify extends BaseNotify<RoomTimerTimeAddedNotify.RoomTimerTimeAddedData> {
    public static class RoomTimerTimeAddedData {
        private long endTime;

        public long getEndTime() {
            return endTime;
        }
    }
}
