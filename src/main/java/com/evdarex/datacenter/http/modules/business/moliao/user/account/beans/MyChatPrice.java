package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class MyChatPrice {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
