package app.holder;

import com.evdarex.datacenter.db.entity.TUserDressInfo;
import java.util.List;

/**
 * Event bus event: dress info updated.
 */
public class DressInfoUpdatedEvent extends UserDressInfoChangedEvent {
    public DressInfoUpdatedEvent(long userId, int type, List<TUserDressInfo> dressInfos) {
        super(userId, type, dressInfos);
    }
}
