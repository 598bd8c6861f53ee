/*
 * Holds a user id, an int type and a list of DressItem, all final and set together.
 * DressInfoUpdatedEvent has the same fields but does not extend this class.
 */
package app.holder;

import app.model2.DressItem;
import java.util.List;

/**
 * Event bus event: dress info changed.
 */
public class DressInfoChangedEvent {
    public final long userId;
    public final int type;
    public final List<DressItem> items;

    public DressInfoChangedEvent(long userId, int type, List<DressItem> items) {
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
