package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallCountStartedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallCountStartedNotify extends BaseNotify<MoLiaoCallCountStartedNotify.MoLiaoCallCountStartedData> {
    public static class MoLiaoCallCountStartedData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
