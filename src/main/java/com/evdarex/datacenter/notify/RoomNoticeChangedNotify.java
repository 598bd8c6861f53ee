package com.evdarex.datacenter.notify;

/**
 * Notification RoomNoticeChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomNoticeChangedNotify extends BaseNotify<RoomNoticeChangedNotify.RoomNoticeChangedData> {
    public static class RoomNoticeChangedData {
        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
