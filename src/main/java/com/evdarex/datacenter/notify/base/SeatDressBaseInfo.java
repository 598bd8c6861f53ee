/*
 * A seat decoration from notification payloads: its type, the decorated item's id and the time its
 * use ends.
 */
package com.evdarex.datacenter.notify.base;

/**
 * Shared part of several notification payloads.
 */
public class SeatDressBaseInfo {
    private int type;
    private long endTime;
    private long itemId;

    public int getType() {
        return type;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getItemId() {
        return itemId;
    }
}
