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
        private String nickname;
        private long userId;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public long getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
