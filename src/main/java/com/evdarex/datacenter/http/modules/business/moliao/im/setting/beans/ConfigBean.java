package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.im.setting API; the field names are the JSON names.
 */
public class ConfigBean {
    public static class PriceBean {
        private List<Long> video;
        private List<Long> voice;

        public List<Long> getVideo() {
            return video;
        }

        public List<Long> getVoice() {
            return voice;
        }
    }
}
