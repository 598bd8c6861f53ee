// Stand-in for the Aliyun player's UrlSource: the address of the media and its cover.
package com.aliyun.player.source;

public class UrlSource {
    public String uri;
    public String coverPath;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
