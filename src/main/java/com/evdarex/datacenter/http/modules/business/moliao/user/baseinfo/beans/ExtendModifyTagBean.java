package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

/**
 * Data of the server's business.moliao.user.baseinfo API; the field names are the JSON names.
 */
public class ExtendModifyTagBean {
}
