package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.ClubBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification ClubCreatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubCreatedNotify extends BaseNotify<ClubCreatedNotify.ClubCreatedData> {
    public static class ClubCreatedData {
        private TUser user;
        private ClubBaseInfo club;

        public TUser getUser() {
            return user;
        }

        public ClubBaseInfo getClub() {
            return club;
        }
    }
}
