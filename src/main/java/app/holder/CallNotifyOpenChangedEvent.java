package app.holder;

/**
 * Event bus event: call notify open changed.
 */
public class CallNotifyOpenChangedEvent {
    public final boolean open;

    public CallNotifyOpenChangedEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
