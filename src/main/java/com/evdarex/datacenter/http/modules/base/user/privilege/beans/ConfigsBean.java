package com.evdarex.datacenter.http.modules.base.user.privilege.beans;

/**
 * Data of the server's base.user.privilege API; the field names are the JSON names.
 */
public class ConfigsBean {
}
