package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoIMCallFinishedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMCallFinishedNotify extends BaseNotify<MoLiaoIMCallFinishedNotify.MoLiaoIMCallFinishedData> {
    public static class MoLiaoIMCallFinishedData {
        private int type;
        private TUser from;
        private TUser to;
        private int duration;

        public int getType() {
            return type;
        }

        public TUser getFrom() {
            return from;
        }

        public TUser getTo() {
            return to;
        }

        public int getDuration() {
            return duration;
        }
    }
}
