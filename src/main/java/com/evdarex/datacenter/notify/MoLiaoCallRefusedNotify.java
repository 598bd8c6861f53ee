package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallRefusedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallRefusedNotify extends BaseNotify<MoLiaoCallRefusedNotify.MoLiaoCallRefusedData> {
    public static class MoLiaoCallRefusedData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
