package com.evdarex.centralhub.services.config.beans;

/**
 * The settings built into the app: where the server config is fetched from, the channel, and the
 * keys of the third-party services. The server address comes from the {@code server.url} setting
 * (default http://127.0.0.1:8080).
 */
public class LocalConfigBean {
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    private String serverConfigUrl;
    private String channelCode = "official";
    private boolean enableThirdLogin = true;
    private LocalNeteaseMobSecConfig neteaseMobSec = new LocalNeteaseMobSecConfig();
    private LocalTrackingIOConfig trackingIO = new LocalTrackingIOConfig();
    private LocalACRCloudConfig acrCloud = new LocalACRCloudConfig();

    public LocalConfigBean() {
        String serverUrl = getServerUrl();
        serverConfigUrl = serverUrl + "/config/server.json";
        acrCloud.host = serverUrl.replaceFirst("^https?://", "");
    }

    /**
     * The {@code server.url} setting without a trailing slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty("server.url", DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getServerConfigUrl() {
        return serverConfigUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public boolean getEnableThirdLogin() {
        return enableThirdLogin;
    }

    public LocalNeteaseMobSecConfig getNeteaseMobSec() {
        return neteaseMobSec;
    }

    public LocalTrackingIOConfig getTrackingIO() {
        return trackingIO;
    }

    public LocalACRCloudConfig getAcrCloud() {
        return acrCloud;
    }

    /**
     * The NetEase anti-fraud product number.
     */
    public static class LocalNeteaseMobSecConfig {
        private String productNumber = "local";

        public String getProductNumber() {
            return productNumber;
        }
    }

    /**
     * The install-tracking app key.
     */
    public static class LocalTrackingIOConfig {
        private String appKey = "local";

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * The music-recognition host (host[:port], called over http) and its signing keys.
     */
    public static class LocalACRCloudConfig {
        private String host;
        private String appKey = "local";
        private String appSecret = "local";

        public String getHost() {
            return host;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }
}
