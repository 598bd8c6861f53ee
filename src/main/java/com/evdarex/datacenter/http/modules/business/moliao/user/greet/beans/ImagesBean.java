/*
 * Holds the greeting images, each with a state code, an id, a URL, a width and a height. Every
 * image field has a setter, so entries can be built or edited in code as well as read from JSON.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.greet API; the field names are the JSON names.
 */
public class ImagesBean {
    /**
     * images is null rather than empty when the key is absent, and the list itself has no setter.
     */
    private List<ImageBean> images;

    public List<ImageBean> getImages() {
        return images;
    }

    public static class ImageBean {
        private int state;
        private long id;
        private String url;
        /**
         * width and height default to 0 when missing, so computing a ratio such as width / height
         * needs a zero check first, or the int division throws.
         */
        private int width;
        private int height;

        public int getState() {
            return state;
        }

        /**
         * The setters do no validation, so a negative size or an unknown state is stored as given.
         */
        public void setState(int state) {
            this.state = state;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
