package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

/**
 * Data of the server's base.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class SubmitOrderBean {
    private long id;

    public long getId() {
        return id;
    }
}
