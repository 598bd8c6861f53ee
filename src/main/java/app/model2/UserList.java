/*
 * Holds users, each entry pairing a TUser and its TUserExtendInfo with a join time and a rank.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import java.util.List;

public class UserList {
    public List<UserEntry> getUsers() {
        return users;
    }

    public void setUsers(List<UserEntry> users) {
        this.users = users;
    }

    public static class UserEntry {
        public TUserExtendInfo getExtendInfo() {
            return extendInfo;
        }

        public long getJoinTime() {
            return joinTime;
        }

        public TUser getUser() {
            return user;
        }

        public int getRank() {
            return rank;
        }

        public void setExtendInfo(TUserExtendInfo extendInfo) {
            this.extendInfo = extendInfo;
        }

        public void setJoinTime(long joinTime) {
            this.joinTime = joinTime;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public TUser user;
        public TUserExtendInfo extendInfo;
        /**
         * A long time value that stays 0 when never set.
         */
        public long joinTime;
        /**
         * Set directly, not computed from the entry's position in the list.
         */
        public int rank;
    }

    public List<UserEntry> users;
}
