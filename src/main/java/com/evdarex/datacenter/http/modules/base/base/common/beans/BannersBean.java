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

        public String getImage() {
            return image;
        }
    }
}
