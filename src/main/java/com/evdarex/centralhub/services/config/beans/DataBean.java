/*
 * Carries the server and page addresses, plus a few numeric and flag settings, of the server
 * config's data section; each field is read-only through its getter, and nothing in the class sets
 * or checks a value.
 */
package com.evdarex.centralhub.services.config.beans;

/**
 * The server addresses and page links of the server config document.
 */
public class DataBean {
    private String apiServer;
    private String fileServer;
    private String updateHost;
    private String updateUrl;
    private String helpUrl;
    private String imQuickWords;
    private String sensitiveWords;
    private String userAgreement;
    private String privacyPolicy;
    private String vipAgreement;
    private String userCloseAgreement;
    private String familyIntroUrl;
    private String shareIcon;
    private String guidePage;
    private String wechatTips;
    private String wechatNumber;
    /**
     * An int, so an unset value reads as 0 rather than null.
     */
    private int conversationETh;
    /**
     * A double, so a fractional limit such as 0.5 keeps its fraction; an unset value reads as 0.0.
     */
    private double intimacyLimit;
    /**
     * The only wrapper-typed field here, so it is null when unset; a caller must test for null
     * before unboxing it into a boolean, or the unboxing throws a NullPointerException.
     */
    private Boolean forceAvatar;

    public String getApiServer() {
        return apiServer;
    }

    public String getFileServer() {
        return fileServer;
    }

    public String getUpdateHost() {
        return updateHost;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getImQuickWords() {
        return imQuickWords;
    }

    public String getSensitiveWords() {
        return sensitiveWords;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getVipAgreement() {
        return vipAgreement;
    }

    public String getUserCloseAgreement() {
        return userCloseAgreement;
    }

    public String getFamilyIntroUrl() {
        return familyIntroUrl;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public String getGuidePage() {
        return guidePage;
    }

    public String getWechatTips() {
        return wechatTips;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public int getConversationETh() {
        return conversationETh;
    }

    public double getIntimacyLimit() {
        return intimacyLimit;
    }

    public Boolean getForceAvatar() {
        return forceAvatar;
    }
}
