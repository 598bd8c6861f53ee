/*
 * Event that carries one TUser record, stored as passed.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Event bus event: self user info changed.
 */
public class SelfUserInfoChangedEvent {
    public final TUser user;

    public SelfUserInfoChangedEvent(TUser user) {
        this.user = user;
    }

    public TUser getUser() {
        return user;
    }

    /**
     * Alias of getUser; both getters read the one final field.
     */
    public TUser getData() {
        return user;
    }
}
