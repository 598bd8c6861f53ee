/*
 * Holds a progress value with the current and next level configs, the full list of levels, a
 * threshold and an optional bonus. The fields are independent: nothing here derives progress from
 * threshold or checks that currentLevel and nextLevel appear in levels.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;

import java.util.List;

public class LevelProgress {
    public double progress;
    public LevelConfigBean.LevelBean currentLevel;
    public LevelConfigBean.LevelBean nextLevel;
    /**
     * bonus is boxed, so it stays null until set; unboxing a null from getBonus throws
     * NullPointerException.
     */
    public Double bonus;
    /**
     * threshold has a setter but no getter here, so it can only be read through the public field.
     */
    public double threshold;
    public List<LevelConfigBean.LevelBean> levels;

    public double getProgress() {
        return this.progress;
    }

    public Double getBonus() {
        return this.bonus;
    }

    public LevelConfigBean.LevelBean getCurrentLevel() {
        return this.currentLevel;
    }

    public List<LevelConfigBean.LevelBean> getLevels() {
        return this.levels;
    }

    public LevelConfigBean.LevelBean getNextLevel() {
        return this.nextLevel;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }

    public void setCurrentLevel(LevelConfigBean.LevelBean levelBean) {
        this.currentLevel = levelBean;
    }

    public void setLevels(List<LevelConfigBean.LevelBean> list) {
        this.levels = list;
    }

    public void setNextLevel(LevelConfigBean.LevelBean levelBean) {
        this.nextLevel = levelBean;
    }
}
