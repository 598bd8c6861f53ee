/*
 * Holds the server's notices. Each has an id, text, start and end times and an interval, all
 * stored as given. The class does not check that startTime precedes endTime or that interval is
 * positive.
 */
package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

import java.util.List;

/**
 * Data of the server's business.voice.hall.common API; the field names are the JSON names.
 */
public class NoticeListBean {
    /**
     * An array, not a List, and null when the reply omits notices.
     */
    private NoticeBean[] notices;

    public NoticeBean[] getNotices() {
        return notices;
    }

    public static class NoticeBean {
        private long startTime;
        private long endTime;
        private long id;
        private String content;
        /**
         * A long whose unit this class does not fix; read it alongside startTime and endTime from
         * the same reply.
         */
        private long interval;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public long getInterval() {
            return interval;
        }
    }
}
