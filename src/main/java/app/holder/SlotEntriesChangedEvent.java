package app.holder;

import java.util.List;
import qj.SlotEntry;

/**
 * Event bus event: slot entries changed.
 */
public class SlotEntriesChangedEvent {
    public final List<SlotEntry> entries;

    public SlotEntriesChangedEvent(List<SlotEntry> entries) {
        this.entries = entries;
    }

    public List<SlotEntry> getEntries() {
        return entries;
    }
}
