package app.holder;

/**
 * Event bus event: call notify open.
 */
public class CallNotifyOpenEvent {
    public final boolean open;

    public CallNotifyOpenEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
