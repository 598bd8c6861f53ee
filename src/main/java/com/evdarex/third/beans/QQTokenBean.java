package com.evdarex.third.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The session QQ login answers with, plus the union id looked up afterwards.
 */
public class QQTokenBean {
    public String openid;
    @SerializedName("access_token")
    public String accessToken;
    /**
     * Seconds until the access token expires.
     */
    @SerializedName("expires_in")
    public String expiresIn;
    public String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
