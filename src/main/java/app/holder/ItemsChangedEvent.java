/*
 * Announces changed items by a list of Long ids, which is kept as passed, not copied.
 */
package app.holder;

import java.util.List;

/**
 * Event bus event: items changed.
 */
public class ItemsChangedEvent {
    public final List<Long> list;

    public ItemsChangedEvent(List<Long> list) {
        this.list = list;
    }

    public List<Long> getList() {
        return list;
    }
}
