package com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.moment.content API; the field names are the JSON names.
 */
public class FocusBean {
    private List<com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean> contents;

    public List<com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean> getContents() {
        return contents;
    }
}
