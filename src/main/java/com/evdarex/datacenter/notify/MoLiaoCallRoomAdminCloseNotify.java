package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallRoomAdminCloseNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallRoomAdminCloseNotify extends BaseNotify<MoLiaoCallRoomAdminCloseNotify.MoLiaoCallRoomAdminCloseData> {
    public static class MoLiaoCallRoomAdminCloseData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
