package com.evdarex.datacenter.http.modules.base.user.follow.beans;

/**
 * Data of the server's base.user.follow API; the field names are the JSON names.
 */
public class IsFocusBean {
    private FocusBean[] focuses;

    public FocusBean[] getFocuses() {
        return focuses;
    }

    public static class FocusBean {
        private long userId;
        private boolean isFocus;

        public long getUserId() {
            return userId;
        }

        public boolean getIsFocus() {
            return isFocus;
        }
    }
}
