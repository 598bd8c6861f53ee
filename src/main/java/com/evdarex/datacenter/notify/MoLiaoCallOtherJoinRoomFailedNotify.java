package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallOtherJoinRoomFailedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallOtherJoinRoomFailedNotify extends BaseNotify<MoLiaoCallOtherJoinRoomFailedNotify.MoLiaoCallOtherJoinRoomFailedData> {
    public static class MoLiaoCallOtherJoinRoomFailedData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
