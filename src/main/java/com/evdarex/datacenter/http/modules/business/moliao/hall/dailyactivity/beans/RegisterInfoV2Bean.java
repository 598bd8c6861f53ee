/*
 * Wraps one register activity: an open flag, an award flag, an image string, and rewards that each
 * hold an id and a number. The boolean getters use the is prefix.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans;

/**
 * Data of the server's business.moliao.hall.dailyactivity API; the field names are the JSON names.
 */
public class RegisterInfoV2Bean {
    private ActivityBean activity;

    public ActivityBean getActivity() {
        return activity;
    }

    public static class ActivityBean {
        private boolean open;
        private RewardBean[] rewards;
        private boolean award;
        private String image;

        public boolean isOpen() {
            return open;
        }

        public RewardBean[] getRewards() {
            return rewards;
        }

        public boolean isAward() {
            return award;
        }

        public String getImage() {
            return image;
        }

        /**
         * This has the same shape as RegisterAwardBean.RewardBean but is a separate type, so
         * values cannot pass between the two without copying.
         */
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
}
