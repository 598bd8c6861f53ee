package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

/**
 * Data of the server's business.moliao.user.common API; the field names are the JSON names.
 */
public class BanStateBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private boolean banned;
        private long userId;

        public boolean getBanned() {
            return banned;
        }

        public long getUserId() {
            return userId;
        }
    }
}
