package com.evdarex.datacenter.notify;

/**
 * Notification RoomPKPunishmentChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomPKPunishmentChangedNotify extends BaseNotify<RoomPKPunishmentChangedNotify.RoomPKPunishmentChangedData> {
    public static class RoomPKPunishmentChangedData {
        private String punish;

        public String getPunish() {
            return punish;
        }
    }
}
