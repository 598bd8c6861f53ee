/*
 * Delivers a newly added notification, held as a TimedNameRecord, to subscribers without copying
 * it.
 */
package app.holder;

import app.model2.TimedNameRecord;

/**
 * Event bus event: notify added.
 */
public class NotifyAddedEvent {
    public final TimedNameRecord notify;

    public NotifyAddedEvent(TimedNameRecord notify) {
        this.notify = notify;
    }

    public TimedNameRecord getNotify() {
        return notify;
    }
}
