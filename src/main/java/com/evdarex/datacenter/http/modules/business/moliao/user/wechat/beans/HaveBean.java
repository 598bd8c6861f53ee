package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

/**
 * Data of the server's business.moliao.user.wechat API; the field names are the JSON names.
 */
public class HaveBean {
    private boolean have;

    public boolean isHave() {
        return have;
    }
}
