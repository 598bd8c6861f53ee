/*
 * Holds a list of ranked user entries as a mutable bean. Each entry pairs an int rank, a user and
 * a long since value, and every field can be reached both directly and through plain getters and
 * setters.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class FamilyCharmRankList {
    /**
     * Starts null. setUsers stores the caller's list reference itself, so later changes to that
     * list show here.
     */
    public List<UserEntry> users;

    public List<UserEntry> getUsers() {
        return users;
    }

    public void setUsers(List<UserEntry> users) {
        this.users = users;
    }

    /**
     * Ranked user entry. rank is a plain int and since a long; neither is checked or ordered here.
     */
    public static class UserEntry {
        public int rank;
        public TUser user;
        public long since;

        public long getSince() {
            return since;
        }

        public void setSince(long since) {
            this.since = since;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUser getUser() {
            return user;
        }
    }
}
