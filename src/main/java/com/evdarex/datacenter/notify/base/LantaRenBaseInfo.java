package com.evdarex.datacenter.notify.base;

/**
 * Shared part of several notification payloads.
 */
public class LantaRenBaseInfo {
    private String name;

    public String getName() {
        return name;
    }
}
