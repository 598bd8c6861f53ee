/*
 * Holds an in-memory list of ToneItem entries and an enabled flag, each guarded by its own lock so
 * that list and flag updates do not block each other. The setters replace the value and post
 * SlotEntriesChangedEvent or SlotEnabledChangedEvent through getClient() when it changes. Nothing
 * is persisted, so the list starts empty and the flag starts false.
 */
package app.store;

import java.util.ArrayList;
import java.util.List;

import app.tone.ToneItem;

import app.holder.SlotEntriesChangedEvent;
import app.holder.SlotEnabledChangedEvent;

public class SlotManager extends CacheBase {
    public static volatile SlotManager instance;

    public final Object listLock = new Object();
    public final Object flagLock = new Object();
    public List<ToneItem> entries;
    public boolean enabled = false;

    public SlotManager() {
        entries = new ArrayList<>();
    }

    public static SlotManager getInstance() {
        if (instance == null) {
            synchronized (SlotManager.class) {
                if (instance == null) {
                    instance = new SlotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first entry whose getIsInUse is true, or null when none is in use or the list is
     * empty.
     */
    public ToneItem getInUseEntry() {
        synchronized (listLock) {
            for (ToneItem entry : entries) {
                if (entry.getIsInUse()) {
                    return entry;
                }
            }
        }
        return null;
    }

    public boolean isEnabled() {
        synchronized (flagLock) {
            return enabled;
        }
    }

    public void setEnabled(boolean enabled) {
        synchronized (flagLock) {
            if (this.enabled == enabled) {
                return;
            }
            this.enabled = enabled;

            SlotEnabledChangedEvent event = new SlotEnabledChangedEvent(this.enabled);
            getClient().post(event);
        }
    }

    public void setEntries(List<ToneItem> entries) {
        synchronized (listLock) {
            // Reference check: passing the same list again posts nothing, even if its contents
            // changed.
            if (this.entries == entries) {
                return;
            }
            this.entries = entries;

            SlotEntriesChangedEvent event = new SlotEntriesChangedEvent(this.entries);
            getClient().post(event);
        }
    }
}
