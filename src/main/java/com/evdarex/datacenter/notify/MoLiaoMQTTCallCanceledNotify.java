package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTCallCanceledNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTCallCanceledNotify extends BaseNotify<MoLiaoMQTTCallCanceledNotify.MoLiaoMQTTCallCanceledData> {
    public static class MoLiaoMQTTCallCanceledData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
