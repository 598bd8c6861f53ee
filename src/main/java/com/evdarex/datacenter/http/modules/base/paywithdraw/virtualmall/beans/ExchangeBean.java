package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

/**
 * Data of the server's base.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class ExchangeBean {
    private int type;

    public int getType() {
        return type;
    }
}
