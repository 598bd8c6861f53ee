package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGreetingTextNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGreetingTextNotify extends BaseNotify<MoLiaoIMGreetingTextNotify.Data> {
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class MoLiaoIMGreetingTextData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
