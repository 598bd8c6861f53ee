package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification PartyApplyReceivedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class PartyApplyReceivedNotify extends BaseNotify<PartyApplyReceivedNotify.PartyApplyReceivedData> {
    public static class PartyApplyReceivedData {
        private TUser applicant;
        private PartyBean party;

        public TUser getApplicant() {
            return applicant;
        }

        public PartyBean getParty() {
            return party;
        }

        public static class PartyBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
