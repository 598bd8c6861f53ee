package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomSeatScoreChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatScoreChangedNotify extends BaseNotify<RoomSeatScoreChangedNotify.RoomSeatScoreChangedData> {
    public static class RoomSeatScoreChangedData {
        private TUser user;
        private Long amount;

        public TUser getUser() {
            return user;
        }

        public Long getAmount() {
            return amount;
        }
    }
}
