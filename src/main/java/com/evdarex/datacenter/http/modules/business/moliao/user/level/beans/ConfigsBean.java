package com.evdarex.datacenter.http.modules.business.moliao.user.level.beans;

import java.util.List;

/**
 * The wealth levels: the experience each level needs and its title.
 */
public class ConfigsBean {
    private List<ExpBean> exps;

    public List<ExpBean> getExps() {
        return exps;
    }

    /**
     * The config of the given level, or null.
     */
    public ExpBean getLevelConfig(int level) {
        if (exps != null) {
            for (ExpBean exp : exps) {
                if (exp.getLevel() == level) {
                    return exp;
                }
            }
        }
        return null;
    }

    public static class ExpBean {
        private int level;
        private long exp;
        private String title;

        public int getLevel() {
            return level;
        }

        public long getExp() {
            return exp;
        }

        public String getTitle() {
            return title;
        }
    }
}
