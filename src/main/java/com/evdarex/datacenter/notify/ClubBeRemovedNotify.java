package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.ClubBaseInfo;

/**
 * Notification ClubBeRemovedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubBeRemovedNotify extends BaseNotify<ClubBeRemovedNotify.ClubBeRemovedData> {
    public static class ClubBeRemovedData {
        private ClubBaseInfo club;

        public ClubBaseInfo getClub() {
            return club;
        }
    }
}
