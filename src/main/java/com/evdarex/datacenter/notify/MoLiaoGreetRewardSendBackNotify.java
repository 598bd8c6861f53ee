package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoGreetRewardSendBackNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoGreetRewardSendBackNotify extends BaseNotify<MoLiaoGreetRewardSendBackNotify.MoLiaoGreetRewardSendBackData> {
    public static class MoLiaoGreetRewardSendBackData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
