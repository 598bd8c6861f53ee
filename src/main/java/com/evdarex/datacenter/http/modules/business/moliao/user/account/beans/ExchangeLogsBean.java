/*
 * Holds a list of exchange log entries, each with a transaction name, a time, an amount and an id.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class ExchangeLogsBean {
    /**
     * logs is null rather than empty when the JSON leaves it out, so check it before looping.
     */
    private List<ExchangeLogsBean.LogBean> logs;

    public List<ExchangeLogsBean.LogBean> getLogs() {
        return logs;
    }

    /**
     * This has the shape of LogsBean.LogBean without desc, afterNum and name, but it is a separate
     * type, so the two are not interchangeable.
     */
    public static class LogBean {
        private String transactionName;
        private long time;
        private int num;
        private long id;

        public String getTransactionName() {
            return transactionName;
        }

        public long getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }

        public long getId() {
            return id;
        }
    }
}
