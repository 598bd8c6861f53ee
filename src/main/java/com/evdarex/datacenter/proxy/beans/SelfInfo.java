/*
 * The signed-in account's saved state: a token, a family id and the account data. SelfInfoData
 * takes its user id from Base through UserInfo. Its static of builds it from a profile bean, and
 * the setters change the text and the binding flags afterwards. The outer setters replace the
 * token, family id or data as a whole.
 */
package com.evdarex.datacenter.proxy.beans;

import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;

/**
 * What is kept about the signed-in account between runs: the token, the family and the account info.
 */
public class SelfInfo {
    /**
     * A boxed Long, so it can be null; getFamilyId returns it unchanged, and callers must check
     * for null before unboxing.
     */
    private Long familyId;
    private SelfInfo.SelfInfoData info;
    private String token;

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public SelfInfo.SelfInfoData getInfo() {
        return info;
    }

    public void setInfo(SelfInfo.SelfInfoData info) {
        this.info = info;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static class Base {
        private long userId;

        public long getUserId() {
            return userId;
        }
    }

    public static class UserInfo extends Base {
    }

    public static class SelfInfoData extends UserInfo {
        private String phone;
        private String text;
        private boolean hasPassword;
        private boolean bindQq;
        private boolean bindWeibo;
        private boolean bindWechat;
        private long album;

        public String getPhone() {
            return phone;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setBindQq(boolean bindQq) {
            this.bindQq = bindQq;
        }

        public void setBindWeibo(boolean bindWeibo) {
            this.bindWeibo = bindWeibo;
        }

        public void setBindWechat(boolean bindWechat) {
            this.bindWechat = bindWechat;
        }

        public void setHasPassword(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        public long getAlbum() {
            return album;
        }

        /**
         * The account info of the given profile.
         */
        public static SelfInfoData of(UserInfoBean bean) {
            // Copies the user id, phone, password flag and three binding flags from the bean; text
            // is left null and is filled only through setText.
            SelfInfoData data = new SelfInfoData();
            ((Base) data).userId = bean.getUserId();
            data.album = bean.getUserId();
            data.phone = bean.getPhone();
            data.hasPassword = bean.getHasPassword();
            data.bindQq = bean.getBindQq();
            data.bindWeibo = bean.getBindWeibo();
            data.bindWechat = bean.getBindWechat();
            return data;
        }

        public boolean hasPassword() {
            return hasPassword;
        }

        public boolean isWeChatBound() {
            return bindWechat;
        }

        public boolean isQQBound() {
            return bindQq;
        }
    }
}
