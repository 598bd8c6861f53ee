package com.evdarex.datacenter.http.modules.base.user.voice.beans;

/**
 * Data of the server's base.user.voice API; the field names are the JSON names.
 */
public class TemplatesBean {
}
