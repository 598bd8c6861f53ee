package com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans;

/**
 * Data of the server's business.moliao.user.mine API; the field names are the JSON names.
 */
public class RatingBean {
    private String icon;
    private long nextRatingTime;

    public String getIcon() {
        return icon;
    }

    public long getNextRatingTime() {
        return nextRatingTime;
    }
}
