package com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans;

/**
 * Data of the server's business.voice.moment.comment API; the field names are the JSON names.
 */
public class ListBean {
    private DetailBean[] comments;

    public DetailBean[] getComments() {
        return comments;
    }
}
