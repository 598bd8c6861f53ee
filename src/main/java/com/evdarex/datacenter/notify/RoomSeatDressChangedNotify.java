package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.SeatDressBaseInfo;

/**
 * Notification RoomSeatDressChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatDressChangedNotify extends BaseNotify<RoomSeatDressChangedNotify.RoomSeatDressChangedData> {
    public static class RoomSeatDressChangedData {
        private TUser user;
        private int type;
        private int dressType;
        private SeatDressBaseInfo seatDress;

        public TUser getUser() {
            return user;
        }

        public int getType() {
            return type;
        }

        public int getDressType() {
            return dressType;
        }

        public SeatDressBaseInfo getSeatDress() {
            return seatDress;
        }
    }
}
