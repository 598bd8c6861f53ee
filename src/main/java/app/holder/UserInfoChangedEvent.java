/*
 * Event that carries a list of TUser records; getList and getData return the same field.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Event bus event: user info changed.
 */
public class UserInfoChangedEvent {
    public final List<TUser> list;

    public UserInfoChangedEvent(List<TUser> list) {
        this.list = list;
    }

    public List<TUser> getList() {
        return list;
    }

    /**
     * Alias of getList.
     */
    public List<TUser> getData() {
        return list;
    }
}
