package com.evdarex.datacenter.http.modules.base.user.common.beans;

/**
 * Data of the server's base.user.common API; the field names are the JSON names.
 */
public class ReportGPSBean {
}
