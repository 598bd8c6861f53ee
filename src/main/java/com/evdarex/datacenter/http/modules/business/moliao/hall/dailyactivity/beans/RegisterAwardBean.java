package com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans;

/**
 * Data of the server's business.moliao.hall.dailyactivity API; the field names are the JSON names.
 */
public class RegisterAwardBean {
    private RegisterAwardBean.RewardBean[] rewards;

    public RegisterAwardBean.RewardBean[] getRewards() {
        return rewards;
    }

    public static class RewardBean {
        private int id;
        private int num;

        public int getId() {
            return id;
        }

        public int getNum() {
            return num;
        }
    }
}
