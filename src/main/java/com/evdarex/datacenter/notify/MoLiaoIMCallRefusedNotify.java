package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoIMCallRefusedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMCallRefusedNotify extends BaseNotify<MoLiaoIMCallRefusedNotify.Data> {
    public static class Data {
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

    public static class MoLiaoIMCallRefusedData {
        private int type;
        private String from;
        private String to;

        public int getType() {
            return type;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
