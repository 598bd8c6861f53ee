package app.holder;

/**
 * Event bus event: system notify unread num changed.
 */
public class SystemNotifyUnreadNumChangedEvent {
    public final int num;

    public SystemNotifyUnreadNumChangedEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
