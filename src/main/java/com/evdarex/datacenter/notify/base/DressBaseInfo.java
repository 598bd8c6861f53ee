package com.evdarex.datacenter.notify.base;

/**
 * Shared part of several notification payloads.
 */
public class DressBaseInfo {
    private int type;
    private long[] itemIds;

    public int getType() {
        return type;
    }

    public long[] getItemIds() {
        return itemIds;
    }
}
