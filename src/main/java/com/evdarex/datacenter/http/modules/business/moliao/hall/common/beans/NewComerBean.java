package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.moliao.hall.common API; the field names are the JSON names.
 */
public class NewComerBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
