package com.evdarex.datacenter.notify;

/**
 * Notification PartyCanceledNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class PartyCanceledNotify extends BaseNotify<PartyCanceledNotify.PartyCanceledData> {
    public static class PartyCanceledData {
        private PartyBean party;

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
