package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallOtherCloseRoomNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallOtherCloseRoomNotify extends BaseNotify<MoLiaoCallOtherCloseRoomNotify.MoLiaoCallOtherCloseRoomData> {
    public static class MoLiaoCallOtherCloseRoomData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
