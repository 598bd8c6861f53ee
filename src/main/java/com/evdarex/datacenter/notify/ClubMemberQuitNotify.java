package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.ClubBaseInfo;

/**
 * Notification ClubMemberQuitNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubMemberQuitNotify extends BaseNotify<ClubMemberQuitNotify.ClubMemberQuitData> {
    public static class ClubMemberQuitData {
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
