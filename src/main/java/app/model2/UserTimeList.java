/*
 * Holds a list of user entries, each with a user and two long times, since and lastSeen. The list
 * is stored and returned as the same reference, and nothing checks that lastSeen is not before
 * since.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class UserTimeList {
    public List<UserTimeEntry> entries;

    public List<UserTimeEntry> getEntries() {
        return this.entries;
    }

    public void setEntries(List<UserTimeEntry> list) {
        this.entries = list;
    }

    public static class UserTimeEntry {
        public long since;
        public TUser user;
        public long lastSeen;

        public long getSince() {
            return this.since;
        }

        public long getLastSeen() {
            return this.lastSeen;
        }

        public TUser getUser() {
            return this.user;
        }

        public void setSince(long since) {
            this.since = since;
        }

        public void setLastSeen(long lastSeen) {
            this.lastSeen = lastSeen;
        }

        public void setUser(TUser tUser) {
            this.user = tUser;
        }
    }
}
