package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.invitation API; the field names are the JSON names.
 */
public class InfoBean {
    private int todayUsers;
    private int totalUsers;

    public int getTodayUsers() {
        return todayUsers;
    }

    public int getTotalUsers() {
        return totalUsers;
    }
}
