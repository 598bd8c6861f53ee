package app.holder;

/**
 * Event bus event: always service opened changed.
 */
public class AlwaysServiceOpenedChangedEvent {
    public final boolean opened;

    public AlwaysServiceOpenedChangedEvent(boolean opened) {
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }
}
