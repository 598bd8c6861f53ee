package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTCharmLevelChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTCharmLevelChangedNotify extends BaseNotify<MoLiaoMQTTCharmLevelChangedNotify.MoLiaoMQTTCharmLevelChangedData> {
    public static class MoLiaoMQTTCharmLevelChangedData {
        private int charmLevel;

        public int getCharmLevel() {
            return charmLevel;
        }
    }
}
