package com.evdarex.datacenter.http.modules.business.im.iminfo.beans;

/**
 * Data of the server's business.im.iminfo API; the field names are the JSON names.
 */
public class LoginInfoBean {
}
