package com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans;

/**
 * Data of the server's business.voice.hall.dailyactivity API; the field names are the JSON names.
 */
public class GiftSaleInfoBean {
    private int state;
    private String url;

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
