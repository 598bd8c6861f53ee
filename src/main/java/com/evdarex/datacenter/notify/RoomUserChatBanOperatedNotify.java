package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomUserChatBanOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomUserChatBanOperatedNotify extends BaseNotify<RoomUserChatBanOperatedNotify.RoomUserChatBanOperatedData> {
    public static class RoomUserChatBanOperatedData {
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
