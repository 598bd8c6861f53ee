package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

/**
 * Data of the server's business.moliao.im.family API; the field names are the JSON names.
 */
public class RoleBean {
    private Integer role;

    public Integer getRole() {
        return role;
    }
}
