package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

import java.util.List;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class RecommendBean {
    private DetailBean[] contents;

    public DetailBean[] getContents() {
        return contents;
    }
}
