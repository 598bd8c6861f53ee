package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTCallTimeoutNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTCallTimeoutNotify extends BaseNotify<MoLiaoMQTTCallTimeoutNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }

        public void setCallId(long callId) {
            this.callId = callId;
        }
    }

    public static class MoLiaoMQTTCallTimeoutData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
