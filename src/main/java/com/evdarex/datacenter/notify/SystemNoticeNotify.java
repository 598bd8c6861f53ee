package com.evdarex.datacenter.notify;

/**
 * Notification SystemNoticeNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class SystemNoticeNotify extends BaseNotify<SystemNoticeNotify.SystemNoticeData> {
    public static class SystemNoticeData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
