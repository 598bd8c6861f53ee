package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoFateRewardSendBackNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoFateRewardSendBackNotify extends BaseNotify<MoLiaoFateRewardSendBackNotify.MoLiaoFateRewardSendBackData> {
    public static class MoLiaoFateRewardSendBackData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
