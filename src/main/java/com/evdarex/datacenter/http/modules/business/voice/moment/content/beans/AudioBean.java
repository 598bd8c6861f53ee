package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class AudioBean {
    private int duration;
    private String url;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
