package com.evdarex.datacenter.http.modules.base.user.baseinfo.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Response of the users-info query: one entry per requested user.
 */
public class UsersInfoBean {
    private UserInfoBean[] users;

    public UserInfoBean[] getUsers() {
        return users;
    }

    public static class UserInfoBean extends TUser {
        private int code;
        private int status;

        public int getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The user part of this entry as a TUser.
         */
        public TUser toUser() {
            return new TUser(this);
        }
    }
}
