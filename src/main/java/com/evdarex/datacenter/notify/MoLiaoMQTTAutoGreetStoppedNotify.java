package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTAutoGreetStoppedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTAutoGreetStoppedNotify extends BaseNotify<MoLiaoMQTTAutoGreetStoppedNotify.MoLiaoMQTTAutoGreetStoppedData> {
    public static class MoLiaoMQTTAutoGreetStoppedData {
        private long id;
        private int reason;

        public long getId() {
            return id;
        }

        public int getReason() {
            return reason;
        }
    }
}
