package com.evdarex.datacenter.notify;

/**
 * Notification GuildBeRemovedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GuildBeRemovedNotify extends BaseNotify<GuildBeRemovedNotify.GuildBeRemovedData> {
    public static class GuildBeRemovedData {
        private FamilyBean family;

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
