/*
 * Order settings for matching: a gift id and count, a range, and flags for receiving and for
 * accepting new users, all read-only.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.match.beans;

/**
 * Data of the server's business.voice.room.match API; the field names are the JSON names.
 */
public class OrderInfoBean {
    private int giftNum;
    private RangeBean range;
    private boolean isReceiving;
    private boolean acceptNewUser;
    private long giftId;

    public int getGiftNum() {
        return giftNum;
    }

    public RangeBean getRange() {
        return range;
    }

    public boolean getIsReceiving() {
        return isReceiving;
    }

    public boolean getAcceptNewUser() {
        return acceptNewUser;
    }

    public long getGiftId() {
        return giftId;
    }

    /**
     * Declares no fields, so any range values in the input have nothing to map to.
     */
    public static class RangeBean {
    }
}
