package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTPromptNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTPromptNotify extends BaseNotify<MoLiaoMQTTPromptNotify.MoLiaoMQTTPromptData> {
    public static class MoLiaoMQTTPromptData {
        private int gender;
        private String content;

        public int getGender() {
            return gender;
        }

        public String getContent() {
            return content;
        }
    }
}
