package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

import java.util.List;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class GiftListBean {
    private List<GiftBean> gifts;

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private long id;
        private int num;

        public long getId() {
            return id;
        }

        public int getNum() {
            return num;
        }
    }
}
