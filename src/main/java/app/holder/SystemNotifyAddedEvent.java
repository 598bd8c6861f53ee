/*
 * Event that carries the one TNotify record that was added, reachable through the field or
 * getNotify.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TNotify;

/**
 * Event bus event: system notify added.
 */
public class SystemNotifyAddedEvent {
    public final TNotify notify;

    public SystemNotifyAddedEvent(TNotify notify) {
        this.notify = notify;
    }

    public TNotify getNotify() {
        return notify;
    }
}
