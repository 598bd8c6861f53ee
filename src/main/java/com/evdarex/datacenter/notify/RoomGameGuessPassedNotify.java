package com.evdarex.datacenter.notify;

/**
 * Notification RoomGameGuessPassedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomGameGuessPassedNotify extends BaseNotify<RoomGameGuessPassedNotify.RoomGameGuessPassedData> {
    public static class RoomGameGuessPassedData {
    }
}
