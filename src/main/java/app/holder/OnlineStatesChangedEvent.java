package app.holder;

import java.util.List;

/**
 * Event bus event: online states changed.
 */
public class OnlineStatesChangedEvent {
    public final List<Long> list;

    public OnlineStatesChangedEvent(List<Long> list) {
        this.list = list;
    }

    public List<Long> getList() {
        return list;
    }
}
