package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

/**
 * Data of the server's business.moliao.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class GiftGoodsWithDiscountBean {
}
