/*
 * Event that carries a user id, an int type and that user's TUserDressInfo list, all set once in
 * the constructor.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUserDressInfo;
import java.util.List;

/**
 * Event bus event: user dress info changed.
 */
public class UserDressInfoChangedEvent {
    public final long userId;
    public final int type;
    /**
     * Kept as the reference passed in; the event does not copy the list.
     */
    public final List<TUserDressInfo> dressInfos;

    public UserDressInfoChangedEvent(long userId, int type, List<TUserDressInfo> dressInfos) {
        this.userId = userId;
        this.type = type;
        this.dressInfos = dressInfos;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public List<TUserDressInfo> getDressInfos() {
        return dressInfos;
    }
}
