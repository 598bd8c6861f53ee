package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMIncomeNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMIncomeNotify extends BaseNotify<MoLiaoIMIncomeNotify.MoLiaoIMIncomeData> {
    public static class MoLiaoIMIncomeData {
        private String pay;
        private int income;

        public String getPay() {
            return pay;
        }

        public int getIncome() {
            return income;
        }
    }
}
