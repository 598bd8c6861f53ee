package com.evdarex.datacenter.http.modules.base.user.vip.beans;

/**
 * Data of the server's base.user.vip API; the field names are the JSON names.
 */
public class InfoBean {
    private int vip;
    private long expireTime;

    public int getVip() {
        return vip;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
