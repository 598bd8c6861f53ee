package com.evdarex.datacenter.notify.base;

/**
 * Shared part of several notification payloads.
 */
public class GiftBaseInfo {
    private long id;

    public long getId() {
        return id;
    }
}
