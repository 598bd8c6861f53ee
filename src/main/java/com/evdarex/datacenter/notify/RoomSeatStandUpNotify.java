package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomSeatStandUpNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatStandUpNotify extends BaseNotify<RoomSeatStandUpNotify.RoomSeatStandUpData> {
    public static class RoomSeatStandUpData {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
