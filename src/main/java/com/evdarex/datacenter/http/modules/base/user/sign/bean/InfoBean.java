/*
 * Describes sign-in state: a sign-in count, whether today is signed, whether the feature is open,
 * and configs that each pair a count with its rewards. The boolean getters keep the is prefix of
 * the field names, as in getIsTodaySigned.
 */
package com.evdarex.datacenter.http.modules.base.user.sign.bean;

/**
 * Data of the server's base.user.sign API; the field names are the JSON names.
 */
public class InfoBean {
    /**
     * This array stays null when never set, so any loop over it must check for null first.
     */
    private ConfigBean[] configs;
    private int signCount;
    private boolean isTodaySigned;
    private boolean isFuncOpen;

    public ConfigBean[] getConfigs() {
        return configs;
    }

    public int getSignCount() {
        return signCount;
    }

    public boolean getIsTodaySigned() {
        return isTodaySigned;
    }

    public boolean getIsFuncOpen() {
        return isFuncOpen;
    }

    public static class ConfigBean {
        private int count;
        private InfoBean.ConfigBean.RewardBean[] reward;

        public int getCount() {
            return count;
        }

        public InfoBean.ConfigBean.RewardBean[] getReward() {
            return reward;
        }

        public static class RewardBean {
            private int type;
            private String desc;
            private String icon;
            private long id;

            public int getType() {
                return type;
            }

            public String getDesc() {
                return desc;
            }

            public String getIcon() {
                return icon;
            }

            public long getId() {
                return id;
            }
        }
    }
}
