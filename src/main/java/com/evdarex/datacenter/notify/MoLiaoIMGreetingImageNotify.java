package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGreetingImageNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGreetingImageNotify extends BaseNotify<MoLiaoIMGreetingImageNotify.MoLiaoIMGreetingImageData> {
    public static class MoLiaoIMGreetingImageData {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
