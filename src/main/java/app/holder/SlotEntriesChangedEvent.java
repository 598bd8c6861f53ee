/*
 * Event that carries the list of ToneItem entries; the constructor keeps the reference it is given
 * rather than a copy.
 */
package app.holder;

import java.util.List;
import app.tone.ToneItem;

/**
 * Event bus event: slot entries changed.
 */
public class SlotEntriesChangedEvent {
    public final List<ToneItem> entries;

    public SlotEntriesChangedEvent(List<ToneItem> entries) {
        this.entries = entries;
    }

    public List<ToneItem> getEntries() {
        return entries;
    }
}
