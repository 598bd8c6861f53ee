package com.evdarex.datacenter.notify;

/**
 * Notification RoomBroadcasterApplyNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomBroadcasterApplyNotify extends BaseNotify<RoomBroadcasterApplyNotify.RoomBroadcasterApplyData> {
    public static class RoomBroadcasterApplyData {
    }
}
