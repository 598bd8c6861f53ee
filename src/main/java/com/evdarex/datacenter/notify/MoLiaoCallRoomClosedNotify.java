package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallRoomClosedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallRoomClosedNotify extends BaseNotify<MoLiaoCallRoomClosedNotify.MoLiaoCallRoomClosedData> {
    public static class MoLiaoCallRoomClosedData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
