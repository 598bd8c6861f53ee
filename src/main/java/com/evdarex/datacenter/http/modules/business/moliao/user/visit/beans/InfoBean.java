package com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans;

/**
 * Data of the server's business.moliao.user.visit API; the field names are the JSON names.
 */
public class InfoBean {
    private int visitedCount;

    public int getVisitedCount() {
        return visitedCount;
    }
}
