package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTLevelChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTLevelChangedNotify extends BaseNotify<MoLiaoMQTTLevelChangedNotify.MoLiaoMQTTLevelChangedData> {
    public static class MoLiaoMQTTLevelChangedData {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
