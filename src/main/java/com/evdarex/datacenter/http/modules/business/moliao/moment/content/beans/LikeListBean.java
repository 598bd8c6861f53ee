package com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.moment.content API; the field names are the JSON names.
 */
public class LikeListBean {
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public static class UserBean {
        private long userId;
        private long id;
        private long time;

        public long getUserId() {
            return userId;
        }

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }
    }
}
