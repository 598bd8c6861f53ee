package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallRoomPornNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallRoomPornNotify extends BaseNotify<MoLiaoCallRoomPornNotify.MoLiaoCallRoomPornData> {
    public static class MoLiaoCallRoomPornData {
        private long callId;
        private String tips;
        private String kill;
        private String release;
        private Integer releaseTime;

        public long getCallId() {
            return callId;
        }

        public String getTips() {
            return tips;
        }

        public String getKill() {
            return kill;
        }

        public String getRelease() {
            return release;
        }

        public Integer getReleaseTime() {
            return releaseTime;
        }
    }
}
