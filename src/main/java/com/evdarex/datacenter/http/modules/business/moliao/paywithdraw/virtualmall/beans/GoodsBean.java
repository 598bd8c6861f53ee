package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class GoodsBean {
    private GoodsInfoBean[] goods;

    public GoodsInfoBean[] getGoods() {
        return goods;
    }
}
