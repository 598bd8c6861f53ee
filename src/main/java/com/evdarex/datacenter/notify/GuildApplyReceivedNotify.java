package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification GuildApplyReceivedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GuildApplyReceivedNotify extends BaseNotify<GuildApplyReceivedNotify.GuildApplyReceivedData> {
    public static class GuildApplyReceivedData {
        private TUser applicant;
        private FamilyBean family;

        public TUser getApplicant() {
            return applicant;
        }

        public FamilyBean getFamily() {
            return family;
        }

        public static class FamilyBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
