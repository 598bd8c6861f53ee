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
        /**
         * Media type of the entry; the album screens set 1 for a photo.
         */
        private int type;

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getState() {
            return state;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
