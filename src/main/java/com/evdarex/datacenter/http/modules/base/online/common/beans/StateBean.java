package com.evdarex.datacenter.http.modules.base.online.common.beans;

/**
 * Data of the server's base.online.common API; the field names are the JSON names.
 */
public class StateBean {
    private OnlineBean[] onlines;

    public OnlineBean[] getOnlines() {
        return onlines;
    }

    public static class OnlineBean {
        private long userId;
        private int code;
        private boolean online;

        public long getUserId() {
            return userId;
        }

        public int getCode() {
            return code;
        }

        public boolean getOnline() {
            return online;
        }
    }
}
