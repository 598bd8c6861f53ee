package com.evdarex.datacenter.services.download.db.entity;

/**
 * A downloaded file: its url, the local path, when it was saved and its content type ({@code record} table).
 */
public class TRecord {
    private long id;
    private String url;
    private String path;
    private long time;
    private int contentType;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
