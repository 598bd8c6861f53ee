package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoFateNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoFateNotify extends BaseNotify<MoLiaoFateNotify.MoLiaoFateData> {
    public static class MoLiaoFateData {
        private String content;
        private String packet;

        public String getContent() {
            return content;
        }

        public String getPacket() {
            return packet;
        }
    }
}
