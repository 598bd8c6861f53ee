/*
 * Holds a list of account log entries. Each entry carries a transaction name and description, a
 * time, the two counts num and afterNum, an id and a name.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class LogsBean {
    /**
     * logs stays null when the JSON omits it, so check it before iterating.
     */
    private List<LogsBean.LogBean> logs;

    public List<LogsBean.LogBean> getLogs() {
        return logs;
    }

    /**
     * This has every field of ExchangeLogsBean.LogBean plus desc, afterNum and name, but it does
     * not inherit from that class.
     */
    public static class LogBean {
        private String desc;
        private String transactionName;
        private long time;
        /**
         * num and afterNum are both taken as sent, and neither is computed from the other here.
         */
        private int num;
        private int afterNum;
        private long id;
        private String name;

        public String getDesc() {
            return desc;
        }

        public String getTransactionName() {
            return transactionName;
        }

        public long getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }

        public int getAfterNum() {
            return afterNum;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
