package com.evdarex.datacenter.http.modules.business.moliao.base.common.beans;

/**
 * Data of the server's business.moliao.base.common API; the field names are the JSON names.
 */
public class VerifyBean {
}
