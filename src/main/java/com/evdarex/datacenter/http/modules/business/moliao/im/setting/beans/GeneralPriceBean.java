package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

/**
 * Data of the server's business.moliao.im.setting API; the field names are the JSON names.
 */
public class GeneralPriceBean {
}
