package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoIMCallCanceledNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMCallCanceledNotify extends BaseNotify<MoLiaoIMCallCanceledNotify.MoLiaoIMCallCanceledData> {
    public static class MoLiaoIMCallCanceledData {
        private int type;
        private TUser from;
        private TUser to;

        public int getType() {
            return type;
        }

        public TUser getFrom() {
            return from;
        }

        public TUser getTo() {
            return to;
        }
    }
}
