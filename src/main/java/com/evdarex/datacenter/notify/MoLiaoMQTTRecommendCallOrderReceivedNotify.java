/*
 * Carries the payload of a recommended call order push: an id, an end time, a countdown, the
 * calling user and a from code, each read through a getter.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * MQTT 1001009: a recommended video call waits for the signed-in user's answer.
 */
public class MoLiaoMQTTRecommendCallOrderReceivedNotify extends BaseNotify<MoLiaoMQTTRecommendCallOrderReceivedNotify.MoLiaoMQTTRecommendCallOrderReceivedData> {
    /**
     * Nothing here assigns these fields, so any field not filled from outside reads as 0, or null
     * for user.
     */
    public static class MoLiaoMQTTRecommendCallOrderReceivedData {
        private long notifyId;
        private long endTime;
        private long countdown;
        private TUser user;
        private int from;

        public long getNotifyId() {
            return notifyId;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCountdown() {
            return countdown;
        }

        public TUser getUser() {
            return user;
        }

        public int getFrom() {
            return from;
        }
    }
}
