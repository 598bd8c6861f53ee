package com.evdarex.third.beans;

/**
 * The ids of a WeChat login (from WeChat's access-token answer) and the user's WeChat profile
 * (sex: 1 male, 2 female, 0 unknown).
 */
public class WeChatTokenBean {
    public String openid;
    public String unionid;
    public int sex;
    public String nickname;
    public String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
