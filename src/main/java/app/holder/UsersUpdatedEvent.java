package app.holder;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Event bus event: users updated.
 */
public class UsersUpdatedEvent extends UserInfoChangedEvent {
    public UsersUpdatedEvent(List<TUser> list) {
        super(list);
    }
}
