package com.evdarex.datacenter.notify;

/**
 * Notification ClubCreatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubCreatedNotify extends BaseNotify<ClubCreatedNotify.ClubCreatedData> {
    public static class ClubCreatedData {
        private String user;
        private String club;

        public String getUser() {
            return user;
        }

        public String getClub() {
            return club;
        }
    }
}
