/*
 * Holds one dress item worn by a user, identified by its type and id, with its own row id and an
 * end time, through plain setters that store any value without checks.
 */
package com.evdarex.datacenter.db.entity;

/**
 * A dress item a user wears, with the time it runs out ({@code userDressInfo} table).
 */
public class TUserDressInfo {
    private long id;
    private long userId;
    private int dressType;
    private long dressId;
    /**
     * Stored as given; nothing here compares it with the current time, so an item past its end
     * time still reads back unchanged.
     */
    private long dressEndTime;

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

    public long getDressId() {
        return dressId;
    }

    public void setDressId(long dressId) {
        this.dressId = dressId;
    }

    public long getDressEndTime() {
        return dressEndTime;
    }

    public void setDressEndTime(long dressEndTime) {
        this.dressEndTime = dressEndTime;
    }
}
