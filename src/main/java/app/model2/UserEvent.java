/*
 * Base class for user events. The kind is final and fixed at construction, while userId, time and
 * user can be set later. It is abstract, so only a subclass can be created, and each subclass
 * passes its kind to this constructor.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

public abstract class UserEvent {
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long userId;

    public long time;

    public TUser user;

    public final int kind;

    public UserEvent(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }
}
