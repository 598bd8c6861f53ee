package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class OpenBean {
    private long giftId;
    private int giftNum;

    public long getGiftId() {
        return giftId;
    }

    public int getGiftNum() {
        return giftNum;
    }
}
