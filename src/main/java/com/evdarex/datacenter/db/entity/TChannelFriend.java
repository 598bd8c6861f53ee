package com.evdarex.datacenter.db.entity;

/**
 * A friend from a channel; the {@code channel_friend} table keeps only the user id.
 */
public class TChannelFriend {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
