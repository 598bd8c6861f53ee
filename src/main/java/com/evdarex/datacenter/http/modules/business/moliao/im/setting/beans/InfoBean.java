package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

/**
 * Data of the server's business.moliao.im.setting API; the field names are the JSON names.
 */
public class InfoBean {
    private GeneralBean general;
    private VoiceBean voice;
    private VideoBean video;
    private boolean isOpenMatch;
    private Boolean priceresetting;

    public GeneralBean getGeneral() {
        return general;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public VideoBean getVideo() {
        return video;
    }

    public boolean getIsOpenMatch() {
        return isOpenMatch;
    }

    public Boolean getPriceresetting() {
        return priceresetting;
    }

    public static class GeneralBean {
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

    public static class VideoBean {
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

    public static class VoiceBean {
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
