package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

/**
 * Data of the server's business.moliao.user.greet API; the field names are the JSON names.
 */
public class AddImageBean {
    private long id;

    public long getId() {
        return id;
    }
}
