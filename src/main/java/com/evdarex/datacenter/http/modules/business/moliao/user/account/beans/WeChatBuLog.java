/*
 * Holds a list of purchase log records, each with a user id, a creation time as text, an income
 * amount and a state code.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class WeChatBuLog {
    private List<WeChatBuLog.WxBuyLog> logs;

    public List<WeChatBuLog.WxBuyLog> getLogs() {
        return logs;
    }

    public static class WxBuyLog {
        private long userId;
        /**
         * createTime is a String, unlike the long times in the other log beans, so it has to be
         * parsed before comparing or sorting.
         */
        private String createTime;
        private int income;
        /**
         * No state codes are defined here, and state reads 0 when the JSON omits it.
         */
        private int state;

        public long getUserId() {
            return userId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getIncome() {
            return income;
        }

        public int getState() {
            return state;
        }
    }
}
