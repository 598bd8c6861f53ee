package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import java.util.List;

/**
 * Data of the server's business.voice.room.common API; the field names are the JSON names.
 */
public class ConfigBean {
    private List<HammerBean> hammers;

    public List<HammerBean> getHammers() {
        return hammers;
    }

    public static class HammerBean {
        private int type;
        private long id;

        public int getType() {
            return type;
        }

        public long getId() {
            return id;
        }
    }
}
