package com.evdarex.datacenter.notify;

/**
 * Notification UserCharmLevelChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class UserCharmLevelChangedNotify extends BaseNotify<UserCharmLevelChangedNotify.UserCharmLevelChangedData> {
    public static class UserCharmLevelChangedData {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
