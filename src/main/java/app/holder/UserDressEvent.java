/*
 * Adds no state of its own; the constructor hands the user id, type and items unchanged to
 * DressInfoChangedEvent.
 */
package app.holder;

import app.model2.DressItem;
import java.util.List;

/**
 * Event bus event: user dress.
 */
public class UserDressEvent extends DressInfoChangedEvent {
    public UserDressEvent(long userId, int type, List<DressItem> items) {
        super(userId, type, items);
    }
}
