package com.evdarex.datacenter.notify;

/**
 * Notification RoomBroadcasterApplyOperatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomBroadcasterApplyOperatedNotify extends BaseNotify<RoomBroadcasterApplyOperatedNotify.RoomBroadcasterApplyOperatedData> {
    public static class RoomBroadcasterApplyOperatedData {
    }
}
