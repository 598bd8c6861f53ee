package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.common API; the field names are the JSON names.
 */
public class BlockListBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private String nickName;
        private long userId;
        private String portrait;

        public String getNickname() {
            return nickName;
        }

        public long getUserId() {
            return userId;
        }

        public String getAvatar() {
            return portrait;
        }
    }
}
