package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

/**
 * Data of the server's business.moliao.user.taskv2 API; the field names are the JSON names.
 */
public class RewardBean {
    private int id;
    private int num;

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }
}
