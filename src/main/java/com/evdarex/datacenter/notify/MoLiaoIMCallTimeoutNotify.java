package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoIMCallTimeoutNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMCallTimeoutNotify extends BaseNotify<MoLiaoIMCallTimeoutNotify.MoLiaoIMCallTimeoutData> {
    public static class MoLiaoIMCallTimeoutData {
        private TUser from;
        private TUser to;
        private int type;

        public TUser getFrom() {
            return from;
        }

        public void setFrom(TUser from) {
            this.from = from;
        }

        public TUser getTo() {
            return to;
        }

        public void setTo(TUser to) {
            this.to = to;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
