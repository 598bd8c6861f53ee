package com.evdarex.datacenter.http.modules.business.voice.room.egg.beans;

/**
 * Data of the server's business.voice.room.egg API for the logs of all rooms: the same fields as
 * one room's LogsBean.
 */
public class AllLogsBean extends LogsBean {
}
