package com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans;

import java.util.List;

/**
 * The intimacy levels: the intimacy each level starts at, and its titles and rewards.
 */
public class LevelConfigBean {
    private List<LevelBean> levels;

    public List<LevelBean> getLevels() {
        return levels;
    }

    /**
     * The highest level whose intimacy the given intimacy reaches, or null below the first level.
     */
    public LevelBean getLevelByIntimacy(double intimacy) {
        LevelBean found = null;
        if (levels != null) {
            for (LevelBean level : levels) {
                if (intimacy >= level.getIntimacy() && (found == null || level.getIntimacy() > found.getIntimacy())) {
                    found = level;
                }
            }
        }
        return found;
    }

    public static class LevelBean {
        private int level;
        private String title;
        private double intimacy;
        private String womanDesc;
        private String manDesc;

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public String getWomanDesc() {
            return womanDesc;
        }

        public String getManDesc() {
            return manDesc;
        }
    }
}
