package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

import java.util.List;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class MyOpenedBean {
    private List<BoxBean> boxes;

    public List<BoxBean> getBoxes() {
        return boxes;
    }

    public static class BoxBean {
        private BoxInfoBean box;
        private long id;

        public BoxInfoBean getBox() {
            return box;
        }

        public long getId() {
            return id;
        }
    }
}
