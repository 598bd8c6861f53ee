package com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans;

/**
 * Data of the server's business.moliao.user.medal API; the field names are the JSON names.
 */
public class OwnedBean {
}
