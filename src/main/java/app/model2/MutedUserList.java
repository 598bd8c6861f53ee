/*
 * Wraps a list of MutedUser entries, each pairing a TUser with a muted flag, both with plain
 * accessors.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class MutedUserList {
    public List<MutedUser> mutedUsers;

    public List<MutedUser> getMutedUsers() {
        return mutedUsers;
    }

    public void setMutedUsers(List<MutedUser> mutedUsers) {
        this.mutedUsers = mutedUsers;
    }

    public static class MutedUser {
        public TUser user;
        /**
         * A primitive boolean, so an entry whose flag was never set reads as false rather than
         * unknown.
         */
        public boolean muted;

        public TUser getUser() {
            return user;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public void setUser(TUser user) {
            this.user = user;
        }
    }
}
