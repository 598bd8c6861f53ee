package com.evdarex.datacenter.http.modules.base.user.follow.beans;

/**
 * Data of the server's base.user.follow API; the field names are the JSON names.
 */
public class FocusInfoBean {
    private int fansNum;
    private int focusNum;

    public int getFansNum() {
        return fansNum;
    }

    public int getFocusNum() {
        return focusNum;
    }
}
