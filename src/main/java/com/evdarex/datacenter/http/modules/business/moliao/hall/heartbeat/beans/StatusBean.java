package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data of the server's business.moliao.hall.heartbeat API; the field names are the JSON names.
 */
public class StatusBean {
    private List<Long> users;

    public List<Long> getUsers() {
        return users;
    }
}
