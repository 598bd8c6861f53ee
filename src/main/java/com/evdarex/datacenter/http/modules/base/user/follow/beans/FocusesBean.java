package com.evdarex.datacenter.http.modules.base.user.follow.beans;

/**
 * Data of the server's base.user.follow API; the field names are the JSON names.
 */
public class FocusesBean {
    private Object[] focuses;

    public Object[] getFocuses() {
        return focuses;
    }
}
