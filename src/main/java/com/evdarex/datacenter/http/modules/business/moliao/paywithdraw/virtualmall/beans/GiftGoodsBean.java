/*
 * Lists the virtual-mall gifts, pairing each gift id with its goods details as a GoodsInfoBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

/**
 * Data of the server's business.moliao.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class GiftGoodsBean {
    /**
     * gifts is an array that stays null when the JSON has no gifts key, so check it before
     * iterating.
     */
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private GoodsInfoBean goods;
        private long id;

        public GoodsInfoBean getGoods() {
            return goods;
        }

        public long getId() {
            return id;
        }

        /**
         * The goods field is a GoodsInfoBean, not this nested price-only GoodsBean.
         */
        public static class GoodsBean {
            private int price;

            public int getPrice() {
                return price;
            }
        }
    }
}
