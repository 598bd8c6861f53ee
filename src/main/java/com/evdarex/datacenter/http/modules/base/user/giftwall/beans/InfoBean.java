package com.evdarex.datacenter.http.modules.base.user.giftwall.beans;

import java.util.List;

/**
 * Data of the server's base.user.giftwall API; the field names are the JSON names.
 */
public class InfoBean {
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
