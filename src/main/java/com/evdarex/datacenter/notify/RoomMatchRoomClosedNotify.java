package com.evdarex.datacenter.notify;

/**
 * Notification RoomMatchRoomClosedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomMatchRoomClosedNotify extends BaseNotify<RoomMatchRoomClosedNotify.RoomMatchRoomClosedData> {
    public static class RoomMatchRoomClosedData {
    }
}
