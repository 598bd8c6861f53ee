package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class TodayItemInfo {
    private int value;

    public int getValue() {
        return value;
    }
}
