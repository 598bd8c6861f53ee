/*
 * Carries the data of a room match closed notice, as
 * RoomMatchRoomClosedNotify.RoomMatchRoomClosedData, to subscribers; the object is passed along as
 * received.
 */
package app.holder;

import com.evdarex.datacenter.notify.RoomMatchRoomClosedNotify;

/**
 * Event bus event: room match closed.
 */
public class RoomMatchClosedEvent {
    public final RoomMatchRoomClosedNotify.RoomMatchRoomClosedData data;

    public RoomMatchClosedEvent(RoomMatchRoomClosedNotify.RoomMatchRoomClosedData data) {
        this.data = data;
    }

    public RoomMatchRoomClosedNotify.RoomMatchRoomClosedData getData() {
        return data;
    }
}
