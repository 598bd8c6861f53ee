/*
 * Carries the unread count of interactive items.
 */
package app.holder;

/**
 * Event bus event: interactive unread.
 */
public class InteractiveUnreadEvent {
    public final int count;

    public InteractiveUnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns count, the same as getCount, for callers using this name.
     */
    public int getNum() {
        return count;
    }
}
