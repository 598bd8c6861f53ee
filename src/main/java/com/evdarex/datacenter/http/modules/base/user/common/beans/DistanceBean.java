package com.evdarex.datacenter.http.modules.base.user.common.beans;

/**
 * Response of the distance query: the distance to each requested user.
 */
public class DistanceBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private long userId;
        private String distance;

        public long getUserId() {
            return userId;
        }

        public String getDistance() {
            return distance;
        }
    }
}
