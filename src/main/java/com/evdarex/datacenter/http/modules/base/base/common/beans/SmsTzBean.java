package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * Data of the server's base.base.common API; the field names are the JSON names.
 */
public class SmsTzBean {
    private boolean open;
    private String content;

    public boolean getOpen() {
        return open;
    }

    public String getContent() {
        return content;
    }
}
