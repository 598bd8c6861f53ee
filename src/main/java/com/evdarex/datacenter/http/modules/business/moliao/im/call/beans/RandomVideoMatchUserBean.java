package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

/**
 * Data of the server's business.moliao.im.call API; the field names are the JSON names.
 */
public class RandomVideoMatchUserBean {
    private Long userId;

    public Long getUserId() {
        return userId;
    }
}
