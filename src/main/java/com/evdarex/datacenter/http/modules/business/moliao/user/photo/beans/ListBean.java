package com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.photo API; the field names are the JSON names.
 */
public class ListBean {
    private List<ListBean.PhotoBean> photos;

    public List<ListBean.PhotoBean> getPhotos() {
        return photos;
    }

    public static class PhotoBean {
        private long id;
        private String url;
        private int state;

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getState() {
            return state;
        }
    }
}
