package com.evdarex.datacenter.http.modules.base.user.level.beans;

/**
 * Data of the server's base.user.level API; the field names are the JSON names.
 */
public class InfoBean {
    private int level;
    private int exp;

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }
}
