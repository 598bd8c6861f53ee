package com.evdarex.datacenter.notify;

/**
 * Notification UserLevelChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class UserLevelChangedNotify extends BaseNotify<UserLevelChangedNotify.UserLevelChangedData> {
    public static class UserLevelChangedData {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
