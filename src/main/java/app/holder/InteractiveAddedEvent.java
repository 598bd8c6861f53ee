/*
 * Delivers a newly added TInteractive record to subscribers; the record is passed by reference,
 * not copied.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TInteractive;

/**
 * Event bus event: interactive added.
 */
public class InteractiveAddedEvent {
    public final TInteractive data;

    public InteractiveAddedEvent(TInteractive data) {
        this.data = data;
    }

    public TInteractive getData() {
        return data;
    }
}
