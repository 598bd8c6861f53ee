package app.holder;

/**
 * Event bus event: user id changed.
 */
public class UserIdChangedEvent {
    public final long userId;

    public UserIdChangedEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
