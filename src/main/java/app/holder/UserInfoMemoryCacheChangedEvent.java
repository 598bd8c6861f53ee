/*
 * Event that carries the TUser list of the memory cache; getUsers and getData both return that one
 * field.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Event bus event: user info memory cache changed.
 */
public class UserInfoMemoryCacheChangedEvent {
    public final List<TUser> users;

    public UserInfoMemoryCacheChangedEvent(List<TUser> users) {
        this.users = users;
    }

    public List<TUser> getUsers() {
        return users;
    }

    /**
     * Alias of getUsers.
     */
    public List<TUser> getData() {
        return users;
    }
}
