package com.evdarex.datacenter.http.modules.base.user.music.beans;

import java.util.List;

/**
 * Data of the server's base.user.music API; the field names are the JSON names.
 */
public class ListBean {
    private MusicBean[] musics;

    public MusicBean[] getMusics() {
        return musics;
    }

    public static class MusicBean {
        private String url;
        private long id;

        public String getUrl() {
            return url;
        }

        public long getId() {
            return id;
        }
    }
}
