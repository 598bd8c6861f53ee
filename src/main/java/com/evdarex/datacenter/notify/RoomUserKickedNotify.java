package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomUserKickedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomUserKickedNotify extends BaseNotify<RoomUserKickedNotify.RoomUserKickedData> {
    public static class RoomUserKickedData {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
