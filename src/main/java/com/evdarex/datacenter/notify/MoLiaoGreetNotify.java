package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoGreetNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoGreetNotify extends BaseNotify<MoLiaoGreetNotify.MoLiaoGreetData> {
    public static class MoLiaoGreetData {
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
