/*
 * Holds ranked entries, each with a rank, a user, a partner user and a double score. The entries
 * list is stored and returned as the same reference, with no copy.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class RankedUserList {
    public List<RankedUserEntry> entries;

    public List<RankedUserEntry> getEntries() {
        return this.entries;
    }

    public void setEntries(List<RankedUserEntry> list) {
        this.entries = list;
    }

    public static class RankedUserEntry {
        /**
         * rank has a setter but no getter here, and nothing checks it against the entry's position
         * in the list.
         */
        public int rank;
        public TUser user;
        public TUser partner;
        public double score;

        public double getScore() {
            return this.score;
        }

        public TUser getUser() {
            return this.user;
        }

        public TUser getPartner() {
            return this.partner;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setUser(TUser tUser) {
            this.user = tUser;
        }

        public void setPartner(TUser tUser) {
            this.partner = tUser;
        }
    }
}
