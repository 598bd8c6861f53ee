package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * Data of the server's base.base.common API; the field names are the JSON names.
 */
public class BannersBean {
    private BannersBean.BannerBean[] banners;

    public BannersBean.BannerBean[] getBanners() {
        return banners;
    }

    public static class BannerBean {
        private String image;
        /**
         * The page the banner opens when tapped; may be empty.
         */
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
