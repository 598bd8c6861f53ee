package app.holder;

/**
 * Event bus event: login start.
 */
public class LoginStartEvent {
    public final long userId;

    public LoginStartEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
