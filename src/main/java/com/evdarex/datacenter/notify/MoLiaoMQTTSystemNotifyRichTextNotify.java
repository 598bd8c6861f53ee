package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTSystemNotifyRichTextNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTSystemNotifyRichTextNotify extends BaseNotify<MoLiaoMQTTSystemNotifyRichTextNotify.Data> {
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
