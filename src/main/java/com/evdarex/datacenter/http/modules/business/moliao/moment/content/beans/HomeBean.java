package com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans;

/**
 * Data of the server's business.moliao.moment.content API; the field names are the JSON names.
 */
public class HomeBean {
}
