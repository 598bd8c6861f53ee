package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class ImageBean {
    private String url;
    private int height;
    private int width;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
