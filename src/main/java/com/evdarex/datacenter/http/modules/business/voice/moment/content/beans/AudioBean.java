package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class AudioBean {
    private long duration;
    private String url;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
