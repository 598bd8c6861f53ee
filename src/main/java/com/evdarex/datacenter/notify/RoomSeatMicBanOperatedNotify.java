package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomSeatMicBanOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatMicBanOperatedNotify extends BaseNotify<RoomSeatMicBanOperatedNotify.RoomSeatMicBanOperatedData> {
    public static class RoomSeatMicBanOperatedData {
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
