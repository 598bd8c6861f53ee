/*
 * Holds a ranked list of intimacy items, each with a rank, a user and a level block. IntimacyLevel
 * holds exp, progress, a level number and the matching level config, plus intimacy and days. All
 * of these are plain fields filled by setters; nothing here computes progress from exp or keeps
 * levelNo in step with levelBean.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;

import java.util.List;

public class IntimacyList {
    public List<IntimacyItem> items;

    public List<IntimacyItem> getItems() {
        return this.items;
    }

    public void setItems(List<IntimacyItem> list) {
        this.items = list;
    }

    public static class IntimacyItem {
        public int rank;
        public TUser user;
        /**
         * Stays null until setLevelInfo is called, so readers of getLevelInfo must handle the case
         * where it is absent.
         */
        public IntimacyLevel levelInfo;

        public IntimacyLevel getLevelInfo() {
            return this.levelInfo;
        }

        public int getRank() {
            return this.rank;
        }

        public TUser getUser() {
            return this.user;
        }

        public void setLevelInfo(IntimacyLevel intimacyLevel) {
            this.levelInfo = intimacyLevel;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setUser(TUser tUser) {
            this.user = tUser;
        }

        public static class IntimacyLevel {
            public long exp;
            public double progress;
            public int levelNo;
            public LevelConfigBean.LevelBean levelBean;

            public int getLevelNo() {
                return this.levelNo;
            }

            public double getProgress() {
                return this.progress;
            }

            public LevelConfigBean.LevelBean getLevelBean() {
                return this.levelBean;
            }

            public long getExp() {
                return this.exp;
            }

            public void setLevelNo(int levelNo) {
                this.levelNo = levelNo;
            }

            public void setProgress(double progress) {
                this.progress = progress;
            }

            public void setLevelBean(LevelConfigBean.LevelBean levelBean) {
                this.levelBean = levelBean;
            }

            public void setExp(long exp) {
                this.exp = exp;
            }

            /**
             * The intimacy value shown in degrees, and the number of days the guard has lasted.
             */
            public double intimacy;
            /**
             * intimacy and days have getters but no setters, so they stay 0 unless the public
             * fields are written directly.
             */
            public int days;

            public double getIntimacy() {
                return this.intimacy;
            }

            public int getDays() {
                return this.days;
            }
        }
    }
}
