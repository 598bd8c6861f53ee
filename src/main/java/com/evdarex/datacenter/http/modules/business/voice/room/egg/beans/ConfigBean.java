package com.evdarex.datacenter.http.modules.business.voice.room.egg.beans;

/**
 * Data of the server's business.voice.room.egg API; the field names are the JSON names.
 */
public class ConfigBean {
    private long[] gifts;

    public long[] getGifts() {
        return gifts;
    }
}
