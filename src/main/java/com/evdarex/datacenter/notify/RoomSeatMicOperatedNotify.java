package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomSeatMicOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatMicOperatedNotify extends BaseNotify<RoomSeatMicOperatedNotify.RoomSeatMicOperatedData> {
    public static class RoomSeatMicOperatedData {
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
