package com.evdarex.datacenter.notify;

/**
 * Notification GuildApplyOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GuildApplyOperatedNotify extends BaseNotify<GuildApplyOperatedNotify.GuildApplyOperatedData> {
    public static class GuildApplyOperatedData {
        private int type;
        private FamilyBean family;

        public int getType() {
            return type;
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
