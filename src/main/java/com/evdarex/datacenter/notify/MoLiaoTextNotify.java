package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoTextNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoTextNotify extends BaseNotify<MoLiaoTextNotify.MoLiaoTextData> {
    public static class MoLiaoTextData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
