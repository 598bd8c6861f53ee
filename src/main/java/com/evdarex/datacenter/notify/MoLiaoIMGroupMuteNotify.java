package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGroupMuteNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGroupMuteNotify extends BaseNotify<MoLiaoIMGroupMuteNotify.Data> {
    public static class Data {
        private boolean muted;
        private long user;

        public boolean isMuted() {
            return muted;
        }

        public long getUser() {
            return user;
        }
    }

    public static class MoLiaoIMGroupMuteData {
        private boolean muted;

        public boolean isMuted() {
            return muted;
        }
    }
}
