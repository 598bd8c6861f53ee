package com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans;

/**
 * Data of the server's business.moliao.user.visit API; the field names are the JSON names.
 */
public class NewVisitorsBean {
    private int num;

    public int getNum() {
        return num;
    }
}
