package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class OpenLogsBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    public static class LogBean {
        private TUser user;
        private int count;
        private boolean success;

        public TUser getUser() {
            return user;
        }

        public int getCount() {
            return count;
        }

        public boolean getSuccess() {
            return success;
        }
    }
}
