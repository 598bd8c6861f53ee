package com.evdarex.datacenter.http.modules.base.user.follow.beans;

/**
 * Data of the server's base.user.follow API; the field names are the JSON names.
 */
public class FansBean {
    private Long[] fans;

    public Long[] getFans() {
        return fans;
    }
}
