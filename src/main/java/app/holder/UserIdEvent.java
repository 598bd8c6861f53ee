package app.holder;

/**
 * Event bus event: user id.
 */
public class UserIdEvent {
    public final Long userId;

    public UserIdEvent(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
