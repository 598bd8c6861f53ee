package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

/**
 * Data of the server's business.voice.hall.common API; the field names are the JSON names.
 */
public class UserRemarkBean {
    private String context;

    public String getContext() {
        return context;
    }
}
