package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

import java.util.List;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class MyCreatedBean {
    private List<BoxInfoBean> boxes;

    public List<BoxInfoBean> getBoxes() {
        return boxes;
    }
}
