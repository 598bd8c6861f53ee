package com.evdarex.datacenter.http.modules.base.user.voice.beans;

/**
 * Data of the server's base.user.voice API; the field names are the JSON names.
 */
public class InfoBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private String url;
        private int duration;

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
