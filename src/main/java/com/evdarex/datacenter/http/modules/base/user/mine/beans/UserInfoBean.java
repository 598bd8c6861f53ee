package com.evdarex.datacenter.http.modules.base.user.mine.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * The signed-in user's own profile: the user columns plus the account state.
 */
public class UserInfoBean extends TUser {
    private String phone;
    private boolean hasPassword;
    private boolean bindQq;
    private boolean bindWeibo;
    private boolean bindWechat;

    public String getPhone() {
        return phone;
    }

    public boolean getHasPassword() {
        return hasPassword;
    }

    public boolean getBindQq() {
        return bindQq;
    }

    public boolean getBindWeibo() {
        return bindWeibo;
    }

    public boolean getBindWechat() {
        return bindWechat;
    }

    /**
     * The user part of this profile as a TUser.
     */
    public TUser toTUser() {
        return new TUser(this);
    }
}
