package app.holder;

import app.model2.DressItem;
import java.util.List;

/**
 * Event bus event: dress info updated. Posted by UserInfoRepository when DressInfoCache holds a new
 * dress list for a user and type. It does not extend DressInfoChangedEvent, which DressInfoCache
 * itself takes, so the update does not loop back into the cache.
 */
public class DressInfoUpdatedEvent {
    public final long userId;
    public final int type;
    public final List<DressItem> items;

    public DressInfoUpdatedEvent(long userId, int type, List<DressItem> items) {
        this.userId = userId;
        this.type = type;
        this.items = items;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public List<DressItem> getItems() {
        return items;
    }
}
