package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification ClubInviteRefusedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubInviteRefusedNotify extends BaseNotify<ClubInviteRefusedNotify.ClubInviteRefusedData> {
    public static class ClubInviteRefusedData {
        private TUser invitee;

        public TUser getInvitee() {
            return invitee;
        }
    }
}
