package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.invitation API; the field names are the JSON names.
 */
public class InfoBean {
    private List<Object> todayUsers;
    private List<Object> totalUsers;

    public List<Object> getTodayUsers() {
        return todayUsers;
    }

    public List<Object> getTotalUsers() {
        return totalUsers;
    }
}
