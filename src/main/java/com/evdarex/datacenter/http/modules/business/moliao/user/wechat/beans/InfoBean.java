package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

/**
 * Data of the server's business.moliao.user.wechat API; the field names are the JSON names.
 */
public class InfoBean {
    private String auditWechat;
    private String wechat;
    private Integer price;

    public String getAuditWechat() {
        return auditWechat;
    }

    public String getWechat() {
        return wechat;
    }

    public Integer getPrice() {
        return price;
    }
}
