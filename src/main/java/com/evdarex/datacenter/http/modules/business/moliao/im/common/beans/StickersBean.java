package com.evdarex.datacenter.http.modules.business.moliao.im.common.beans;

/**
 * Data of the server's business.moliao.im.common API; the field names are the JSON names.
 */
public class StickersBean {
}
