package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * Data of the server's business.voice.room.common API; the field names are the JSON names.
 */
public class ExitBean {
}
