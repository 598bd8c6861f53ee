package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;

/**
 * Notification RoomModeChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomModeChangedNotify extends BaseNotify<RoomModeChangedNotify.RoomModeChangedData> {
    public static class RoomModeChangedData {
        private int mode;
        private DetailBean.GameBean game;

        public int getMode() {
            return mode;
        }

        public DetailBean.GameBean getGame() {
            return game;
        }

        public static class GameBean {
            private long id;

            public long getId() {
                return id;
            }
        }
    }
}
