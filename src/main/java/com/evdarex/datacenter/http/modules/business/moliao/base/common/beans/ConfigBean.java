/*
 * Holds app-wide settings from the common config: file server and withdraw URLs, platform code,
 * MQTT topic, intimacy ratio and display flag, a customer service string, image URLs and the
 * default male and female heads. All values are read-only through getters.
 */
package com.evdarex.datacenter.http.modules.business.moliao.base.common.beans;

/**
 * Data of the server's business.moliao.base.common API; the field names are the JSON names.
 */
public class ConfigBean {
    private String fileServerUrl;
    private String withdrawUrl;
    private int platformCode;
    private String mqttTopic;
    private double intimacyRatio;
    private String customerService;
    private String userRatingIntroUrl;
    private String inviteImgUrl;
    private boolean showIntimacy;
    private String defaultMaleHead;
    private String defaultFemaleHead;
    /**
     * Unlike showIntimacy, this flag is a Boolean wrapper, so it is null when never set. Unboxing
     * it into a boolean then throws a NullPointerException.
     */
    private Boolean wxLogin;

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public String getWithdrawUrl() {
        return withdrawUrl;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public String getMqttTopic() {
        return mqttTopic;
    }

    public double getIntimacyRatio() {
        return intimacyRatio;
    }

    public String getCustomerService() {
        return customerService;
    }

    public String getUserRatingIntroUrl() {
        return userRatingIntroUrl;
    }

    public String getInviteImgUrl() {
        return inviteImgUrl;
    }

    public boolean getShowIntimacy() {
        return showIntimacy;
    }

    public String getDefaultMaleHead() {
        return defaultMaleHead;
    }

    public String getDefaultFemaleHead() {
        return defaultFemaleHead;
    }

    public Boolean getWxLogin() {
        return wxLogin;
    }
}
