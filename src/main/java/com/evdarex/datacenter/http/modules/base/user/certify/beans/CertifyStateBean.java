package com.evdarex.datacenter.http.modules.base.user.certify.beans;

/**
 * Data of the server's base.user.certify API; the field names are the JSON names.
 */
public class CertifyStateBean {
    private Integer state;

    public Integer getState() {
        return state;
    }
}
