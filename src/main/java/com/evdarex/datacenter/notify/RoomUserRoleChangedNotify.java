package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomUserRoleChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomUserRoleChangedNotify extends BaseNotify<RoomUserRoleChangedNotify.RoomUserRoleChangedData> {
    public static class RoomUserRoleChangedData {
        private TUser user;
        private int type;

        public TUser getUser() {
            return user;
        }

        public int getType() {
            return type;
        }
    }
}
