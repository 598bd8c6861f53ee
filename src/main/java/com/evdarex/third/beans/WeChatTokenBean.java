package com.evdarex.third.beans;

/**
 * The ids of a WeChat login (from WeChat's access-token answer).
 */
public class WeChatTokenBean {
    public String openid;
    public String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
