package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoGreetRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoGreetRewardNotify extends BaseNotify<MoLiaoGreetRewardNotify.MoLiaoGreetRewardData> {
    public static class MoLiaoGreetRewardData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
