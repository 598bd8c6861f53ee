package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

/**
 * Data of the server's business.moliao.hall.common API; the field names are the JSON names.
 */
public class GiftBagBean {
    private int lottery;

    public int getLottery() {
        return lottery;
    }
}
