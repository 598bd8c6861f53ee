package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomBlackListOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomBlackListOperatedNotify extends BaseNotify<RoomBlackListOperatedNotify.RoomBlackListOperatedData> {
    public static class RoomBlackListOperatedData {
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
