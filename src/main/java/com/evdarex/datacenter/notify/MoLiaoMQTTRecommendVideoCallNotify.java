package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoMQTTRecommendVideoCallNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTRecommendVideoCallNotify extends BaseNotify<MoLiaoMQTTRecommendVideoCallNotify.Data> {
    public static class Data {
        private long notifyId;
        private TUser user;
        private long endTime;

        public long getNotifyId() {
            return notifyId;
        }

        public TUser getUser() {
            return user;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
