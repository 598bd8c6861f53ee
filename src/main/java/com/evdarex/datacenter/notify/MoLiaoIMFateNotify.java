package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMFateNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMFateNotify extends BaseNotify<MoLiaoIMFateNotify.MoLiaoIMFateData> {
    public static class MoLiaoIMFateData {
        private boolean userDetailTaskCompleted;

        public boolean isUserDetailTaskCompleted() {
            return userDetailTaskCompleted;
        }
    }
}
