package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans;

/**
 * Data of the server's business.moliao.hall.heartbeat API; the field names are the JSON names.
 */
public class CountBean {
}
