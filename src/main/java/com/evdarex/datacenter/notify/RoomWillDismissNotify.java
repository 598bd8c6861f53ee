package com.evdarex.datacenter.notify;

/**
 * Notification RoomWillDismissNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomWillDismissNotify extends BaseNotify<RoomWillDismissNotify.RoomWillDismissData> {
    public static class RoomWillDismissData {
        private long time;

        public long getTime() {
            return time;
        }
    }
}
