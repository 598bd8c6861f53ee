package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * Data of the server's business.voice.room.sing API; the field names are the JSON names.
 */
public class LikeInfoBean {
    private long giftId;

    public long getGiftId() {
        return giftId;
    }
}
