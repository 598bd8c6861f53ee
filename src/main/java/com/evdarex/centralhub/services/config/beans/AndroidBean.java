/*
 * Holds one Android version entry read from a config document through read-only getters, with no
 * setters or constructor, so values come only from whatever parser fills the fields.
 */
package com.evdarex.centralhub.services.config.beans;

/**
 * Data holder; the field names are the JSON names.
 */
public class AndroidBean {
    /**
     * Stays 0 unless the parser sets it.
     */
    private int versionCode;
    private boolean must;
    private String market;
    private String downloadUrl;
    private String versionName;
    private String content;

    public int getVersionCode() {
        return versionCode;
    }

    public boolean getMust() {
        return must;
    }

    public String getMarket() {
        return market;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }
}
