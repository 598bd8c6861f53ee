package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMFateUserToManNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMFateUserToManNotify extends BaseNotify<MoLiaoIMFateUserToManNotify.MoLiaoIMFateUserToManData> {
    public static class MoLiaoIMFateUserToManData {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
