package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.ClubBaseInfo;

/**
 * Notification ClubDismissedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubDismissedNotify extends BaseNotify<ClubDismissedNotify.ClubDismissedData> {
    public static class ClubDismissedData {
        private ClubBaseInfo club;

        public ClubBaseInfo getClub() {
            return club;
        }
    }
}
