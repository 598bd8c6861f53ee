package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTMatchTimeoutNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTMatchTimeoutNotify extends BaseNotify<MoLiaoMQTTMatchTimeoutNotify.MoLiaoMQTTMatchTimeoutData> {
    public static class MoLiaoMQTTMatchTimeoutData {
        private long matchId;

        public long getMatchId() {
            return matchId;
        }
    }
}
