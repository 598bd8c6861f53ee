/*
 * Holds an array of match log entries; each entry carries a user, a start and end time, a count
 * and its id, all read-only.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.match.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data of the server's business.voice.room.match API; the field names are the JSON names.
 */
public class LogsBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    /**
     * Has getters only, so entries are filled reflectively.
     */
    public static class LogBean {
        private TUser user;
        /**
         * Start and end are separate longs, and this class does not check that the start comes
         * first.
         */
        private long startTime;
        private long endTime;
        private int num;
        private long id;

        public TUser getUser() {
            return user;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getNum() {
            return num;
        }

        public long getId() {
            return id;
        }
    }
}
