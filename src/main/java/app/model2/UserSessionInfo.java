/*
 * Attaches a user, a join time, a muted flag and a list of dress collections to the inherited key
 * pair. equals checks the class and keys through super.equals, then all four own fields. hashCode
 * combines the parent hash with the same four fields, so equal sessions hash alike.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;
import java.util.Objects;

public class UserSessionInfo extends BaseKeyedEntity {
    public TUser user;
    public long joinTime;
    public boolean muted;
    public List<DressCollection> collections;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setCollections(List<DressCollection> list) {
        this.collections = list;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        UserSessionInfo userSessionInfo = (UserSessionInfo) obj;
        // muted takes part in both equality and the hash, so an instance held in a hash set should
        // be removed before setMuted changes it and added back afterwards.
        if (this.joinTime != userSessionInfo.joinTime || this.muted != userSessionInfo.muted || !Objects.equals(this.user, userSessionInfo.user) || !Objects.equals(this.collections, userSessionInfo.collections)) {
            return false;
        }
        return true;
    }

    public void setUser(TUser tUser) {
        this.user = tUser;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(super.hashCode()), this.user, Long.valueOf(this.joinTime), Boolean.valueOf(this.muted), this.collections});
    }
}
