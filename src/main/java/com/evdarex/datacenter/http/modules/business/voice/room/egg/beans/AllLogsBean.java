package com.evdarex.datacenter.http.modules.business.voice.room.egg.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.voice.room.egg API; the field names are the JSON names.
 */
public class AllLogsBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    public static class LogBean {
        private long id;
        private TUser user;
        private long giftId;
        private int giftNum;
        private long time;

        public long getId() {
            return id;
        }

        public TUser getUser() {
            return user;
        }

        public long getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }

        public long getTime() {
            return time;
        }
    }
}
