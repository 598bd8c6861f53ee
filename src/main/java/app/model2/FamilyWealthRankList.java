/*
 * Holds a list of positioned user entries as a mutable bean. Each entry has an int position, a
 * long timestamp and a user, and every field can be reached directly or through getters and
 * setters.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class FamilyWealthRankList {

    /**
     * Null until setEntries is called. The setter keeps the given list reference rather than a
     * copy, so a caller that mutates that list also changes this holder.
     */
    public List<UserEntry> entries;

    public List<UserEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<UserEntry> entries) {
        this.entries = entries;
    }

    /**
     * A plain holder. Position, timestamp and user are set independently with no checks, so user
     * may be null.
     */
    public static class UserEntry {
        public int position;
        public long timestamp;
        public TUser user;

        public long getTimestamp() {
            return timestamp;
        }

        public int getPosition() {
            return position;
        }

        public TUser getUser() {
            return user;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setUser(TUser user) {
            this.user = user;
        }
    }

}
