package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.ClubBaseInfo;

/**
 * Notification ClubApplyRefusedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class ClubApplyRefusedNotify extends BaseNotify<ClubApplyRefusedNotify.ClubApplyRefusedData> {
    public static class ClubApplyRefusedData {
        private ClubBaseInfo club;

        public ClubBaseInfo getClub() {
            return club;
        }
    }
}
