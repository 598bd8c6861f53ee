package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans;

/**
 * Data of the server's business.moliao.paywithdraw.withdraw API; the field names are the JSON names.
 */
public class IsWithdrawBean {
    private boolean withdraw;

    public boolean isWithdraw() {
        return withdraw;
    }
}
