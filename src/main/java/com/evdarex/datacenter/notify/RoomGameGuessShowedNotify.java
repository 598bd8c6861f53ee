package com.evdarex.datacenter.notify;

/**
 * Notification RoomGameGuessShowedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomGameGuessShowedNotify extends BaseNotify<RoomGameGuessShowedNotify.RoomGameGuessShowedData> {
    public static class RoomGameGuessShowedData {
    }
}
