package com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans;

/**
 * Data of the server's business.voice.moment.reply API; the field names are the JSON names.
 */
public class FindBean {
    private DetailBean[] replies;

    public DetailBean[] getReplies() {
        return replies;
    }
}
