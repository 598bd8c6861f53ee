/*
 * Holds ranking entries, each with a double score, an int rank, a user and a target user.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class RankList {
    public List<RankEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<RankEntry> entries) {
        this.entries = entries;
    }

    public List<RankEntry> entries;

    public static class RankEntry {
        public double getScore() {
            return score;
        }

        public int getRank() {
            return rank;
        }

        public TUser getUser() {
            return user;
        }

        public TUser getTarget() {
            return target;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public void setTarget(TUser target) {
            this.target = target;
        }

        public double score;
        /**
         * Set directly rather than derived from score, so nothing here keeps the list in rank
         * order or resolves ties.
         */
        public int rank;
        public TUser user;
        public TUser target;
    }
}
