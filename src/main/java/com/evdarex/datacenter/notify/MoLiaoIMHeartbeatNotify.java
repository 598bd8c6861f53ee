package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMHeartbeatNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMHeartbeatNotify extends BaseNotify<MoLiaoIMHeartbeatNotify.Data> {
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class MoLiaoIMHeartbeatData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
