package com.evdarex.datacenter.repository.beans;

/**
 * Data holder; the field names are the JSON names.
 */
public class MoLiaoGetResLikeStatusParamBean {
    private String url;
    private long userId;
    private int type;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
