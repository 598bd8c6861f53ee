package com.evdarex.datacenter.db.entity;

/**
 * A user the signed-in user blocked; the {@code blacklist} table keeps only the user id.
 */
public class TBlacklist {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
