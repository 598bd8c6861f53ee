/*
 * Holds the data of an incoming call order as getters over six protected fields, which subclasses
 * or classes in this package can set directly.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * MQTT 7000: a user calls the signed-in user.
 */
public class MoLiaoCallOrderReceivedNotify extends BaseNotify<MoLiaoCallOrderReceivedNotify.MoLiaoCallOrderReceivedData> {
    public static class MoLiaoCallOrderReceivedData {
        protected long callId;
        protected long endTime;
        protected TUser user;
        protected int type;
        /**
         * Boxed Long, unlike the other numbers, so an absent consumer id reads as null rather than
         * 0; unboxing it into a long without a null check throws NullPointerException.
         */
        protected Long consumerUserId;
        protected int from;

        public long getCallId() {
            return callId;
        }

        public long getEndTime() {
            return endTime;
        }

        public TUser getUser() {
            return user;
        }

        public int getType() {
            return type;
        }

        public Long getConsumerUserId() {
            return consumerUserId;
        }

        public int getFrom() {
            return from;
        }
    }
}
