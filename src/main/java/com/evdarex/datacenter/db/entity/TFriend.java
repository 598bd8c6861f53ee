package com.evdarex.datacenter.db.entity;

/**
 * A friend of the signed-in user; the {@code friend} table keeps only the user id.
 */
public class TFriend {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
