package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMSystemTipRichTextNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMSystemTipRichTextNotify extends BaseNotify<MoLiaoIMSystemTipRichTextNotify.Data> {
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static class MoLiaoIMSystemTipRichTextData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
