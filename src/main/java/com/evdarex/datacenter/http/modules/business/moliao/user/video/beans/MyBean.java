package com.evdarex.datacenter.http.modules.business.moliao.user.video.beans;

/**
 * Data of the server's business.moliao.user.video API; the field names are the JSON names.
 */
public class MyBean {
    private MyBean.VideoBean video;
    private int state;

    public MyBean.VideoBean getVideo() {
        return video;
    }

    public int getState() {
        return state;
    }

    public static class VideoBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
