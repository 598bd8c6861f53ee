/*
 * Holds the greeting audio clips, each with a state code, an id, a URL and a duration. Every field
 * of a clip has a setter, so entries can be built or changed in code as well as parsed.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.greet API; the field names are the JSON names.
 */
public class AudiosBean {
    /**
     * The audios list has no setter and stays null when the key is absent, so check it before
     * iterating.
     */
    private List<AudioBean> audios;

    public List<AudioBean> getAudios() {
        return audios;
    }

    public static class AudioBean {
        private int state;
        private long id;
        private String url;
        /**
         * duration is a long taken as sent, and it is not converted to any unit here.
         */
        private long duration;

        public int getState() {
            return state;
        }

        /**
         * setState stores any int, including codes the server never sent.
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

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
