package app.holder;

/**
 * Event bus event: interactive unread num changed.
 */
public class InteractiveUnreadNumChangedEvent {
    public final int count;

    public InteractiveUnreadNumChangedEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
