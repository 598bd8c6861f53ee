package com.evdarex.datacenter.notify;

/**
 * Notification RoomMatchSuccessNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomMatchSuccessNotify extends BaseNotify<RoomMatchSuccessNotify.RoomMatchSuccessData> {
    public static class RoomMatchSuccessData {
    }
}
