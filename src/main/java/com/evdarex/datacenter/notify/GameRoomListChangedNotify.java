package com.evdarex.datacenter.notify;

/**
 * Notification GameRoomListChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GameRoomListChangedNotify extends BaseNotify<GameRoomListChangedNotify.GameRoomListChangedData> {
    public static class GameRoomListChangedData {
    }
}
