package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoPaySendBackNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoPaySendBackNotify extends BaseNotify<MoLiaoPaySendBackNotify.MoLiaoPaySendBackData> {
    public static class MoLiaoPaySendBackData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
