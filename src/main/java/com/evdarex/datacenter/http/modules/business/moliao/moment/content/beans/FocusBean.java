package com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.moment.content API; the field names are the JSON names.
 */
public class FocusBean {
    private List<Object> contents;

    public List<Object> getContents() {
        return contents;
    }
}
