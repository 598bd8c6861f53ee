package com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans;

import java.util.List;

/**
 * Data of the server's business.voice.moment.comment API; the field names are the JSON names.
 */
public class FindBean {
    private DetailBean[] comments;

    public DetailBean[] getComments() {
        return comments;
    }
}
