package com.evdarex.datacenter.db.entity;

/**
 * Marks that a user's dress of one type was loaded ({@code userDressInfoLog} table).
 */
public class TUserDressInfoLog {
    private long id;
    private long userId;
    private int dressType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getDressType() {
        return dressType;
    }

    public void setDressType(int dressType) {
        this.dressType = dressType;
    }
}
