package com.evdarex.datacenter.notify;

/**
 * Notification RoomTopicChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomTopicChangedNotify extends BaseNotify<RoomTopicChangedNotify.RoomTopicChangedData> {
    public static class RoomTopicChangedData {
        private TopicBean topic;

        public TopicBean getTopic() {
            return topic;
        }

        public static class TopicBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
