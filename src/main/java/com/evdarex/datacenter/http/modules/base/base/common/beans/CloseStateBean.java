package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * Data of the server's base.base.common API; the field names are the JSON names.
 */
public class CloseStateBean {
    private boolean close;

    public boolean getClose() {
        return close;
    }
}
