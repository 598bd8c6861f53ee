package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

/**
 * Response of the user-type query: the type of each requested user.
 */
public class TypeBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private long userId;
        private int type;

        public long getUserId() {
            return userId;
        }

        public int getType() {
            return type;
        }
    }
}
