package com.evdarex.datacenter.notify;

/**
 * Notification RoomBroadcasterOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomBroadcasterOperatedNotify extends BaseNotify<RoomBroadcasterOperatedNotify.RoomBroadcasterOperatedData> {
    public static class RoomBroadcasterOperatedData {
    }
}
