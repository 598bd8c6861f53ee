package com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans;

/**
 * Data of the server's business.voice.moment.comment API; the field names are the JSON names.
 */
public class CreateBean {
    private long commentId;

    public long getCommentId() {
        return commentId;
    }
}
