package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

/**
 * Data of the server's business.moliao.user.invitation API; the field names are the JSON names.
 */
public class UserInfoBean {
    private String code;
    private boolean needBind;

    public String getCode() {
        return code;
    }

    public boolean getNeedBind() {
        return needBind;
    }
}
