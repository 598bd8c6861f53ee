package com.evdarex.datacenter.http.modules.base.user.account.beans;

/**
 * Data of the server's base.user.account API; the field names are the JSON names.
 */
public class CoinNumBean {
    private long num;

    public long getNum() {
        return num;
    }
}
