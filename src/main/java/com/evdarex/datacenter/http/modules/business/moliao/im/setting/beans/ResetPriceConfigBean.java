/*
 * Carries the price-reset settings: whether resetting is enabled, the chosen video and voice
 * prices, and the lists of prices to choose from.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.im.setting API; the field names are the JSON names.
 */
public class ResetPriceConfigBean {
    /**
     * prices reuses ConfigBean.PriceBean from this package, which holds the same two Long lists as
     * the nested PricesBean below.
     */
    private ConfigBean.PriceBean prices;
    private boolean enable;
    /**
     * video and voice are boxed Longs, so they stay null when the JSON omits them, while enable
     * reads false.
     */
    private Long video;
    private Long voice;

    public ConfigBean.PriceBean getPrices() {
        return prices;
    }

    public boolean getEnable() {
        return enable;
    }

    public Long getVideo() {
        return video;
    }

    public Long getVoice() {
        return voice;
    }

    public static class PricesBean {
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
