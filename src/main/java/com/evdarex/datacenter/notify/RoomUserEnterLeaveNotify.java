package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomUserEnterLeaveNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomUserEnterLeaveNotify extends BaseNotify<RoomUserEnterLeaveNotify.RoomUserEnterLeaveData> {
    public static class RoomUserEnterLeaveData {
        private int type;
        private TUser user;

        public int getType() {
            return type;
        }

        public TUser getUser() {
            return user;
        }
    }
}
