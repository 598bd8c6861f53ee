package com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans;

/**
 * Data of the server's business.moliao.im.familyrank API; the field names are the JSON names.
 */
public class CharmBean {
}
