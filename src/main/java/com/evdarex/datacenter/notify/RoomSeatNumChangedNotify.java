package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;

/**
 * Notification RoomSeatNumChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomSeatNumChangedNotify extends BaseNotify<RoomSeatNumChangedNotify.RoomSeatNumChangedData> {
    public static class RoomSeatNumChangedData {
        private DetailBean.SeatBean[] seats;

        public DetailBean.SeatBean[] getSeats() {
            return seats;
        }
    }
}
