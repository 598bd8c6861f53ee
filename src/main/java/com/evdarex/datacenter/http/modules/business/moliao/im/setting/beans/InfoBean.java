package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

/**
 * Data of the server's business.moliao.im.setting API; the field names are the JSON names.
 */
public class InfoBean {
    private PriceRangeBean general;
    private PriceRangeBean voice;
    private PriceRangeBean video;
    private boolean isOpenMatch;
    private Boolean priceresetting;

    public PriceRangeBean getGeneral() {
        return general;
    }

    public PriceRangeBean getVoice() {
        return voice;
    }

    public PriceRangeBean getVideo() {
        return video;
    }

    public boolean getIsOpenMatch() {
        return isOpenMatch;
    }

    public Boolean getPriceresetting() {
        return priceresetting;
    }

    /**
     * The price set for messages, voice or video calls, and the range it may be set in.
     */
    public static class PriceRangeBean {
        private long min;
        private long max;
        private int price;

        public long getMin() {
            return min;
        }

        public long getMax() {
            return max;
        }

        public int getPrice() {
            return price;
        }
    }
}
