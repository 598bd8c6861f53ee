/*
 * Lists tones, each with an id, a name, a URL, a duration and an in-use flag. Nothing here limits
 * how many tones may be flagged in use, and tones is null when never set.
 */
package com.evdarex.datacenter.http.modules.base.user.tone.bean;

/**
 * Data of the server's base.user.tone API; the field names are the JSON names.
 */
public class ListBean {
    private ToneBean[] tones;

    public ToneBean[] getTones() {
        return tones;
    }

    public static class ToneBean {
        private boolean isInUse;
        private long id;
        private String name;
        private int duration;
        private String url;

        public boolean getIsInUse() {
            return isInUse;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }
    }
}
