package com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans;

/**
 * Data of the server's base.paywithdraw.pay API; the field names are the JSON names.
 */
public class OrderState {
    private Boolean success;
    private Integer state;

    public Boolean getSuccess() {
        return success;
    }

    public Integer getState() {
        return state;
    }
}
