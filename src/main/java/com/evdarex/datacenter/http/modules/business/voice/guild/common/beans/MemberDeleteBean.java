package com.evdarex.datacenter.http.modules.business.voice.guild.common.beans;

/**
 * Data of the server's business.voice.guild.common API; the field names are the JSON names.
 */
public class MemberDeleteBean {
}
