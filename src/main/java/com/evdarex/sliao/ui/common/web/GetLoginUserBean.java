package com.evdarex.sliao.ui.common.web;

/**
 * The signed-in user as the web page's getLoginUser call receives it, serialized to JSON; the
 * field names are the JSON names. phone stays null when the self info has none.
 */
public class GetLoginUserBean {
    public String packageName;
    public long userId;
    public String nickname;
    public String avatar;
    public String phone;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
