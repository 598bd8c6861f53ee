/*
 * Holds one page of invited-user rows from the server's reply. Deserialization fills the fields,
 * and the getters only return them, with no setters and no checks.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.invitation API; the field names are the JSON names.
 */
public class BindCodeListBean {
    /**
     * Stays null when the reply has no list, so callers must null-check before iterating.
     */
    private List<BindCodeListBean.Item> list;

    public List<BindCodeListBean.Item> getList() {
        return list;
    }

    public static class Item {
        private String nickname;
        private long userId;
        private String avatar;
        /**
         * The server sends statusStr and status side by side, and nothing here keeps the two in
         * step.
         */
        private String statusStr;
        private int status;

        public String getNickname() {
            return nickname;
        }

        public long getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public int getStatus() {
            return status;
        }
    }
}
