package com.evdarex.datacenter.http.modules.base.user.mine.beans;

/**
 * Data of the server's base.user.mine API; the field names are the JSON names.
 */
public class RandomNicknameBean {
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
