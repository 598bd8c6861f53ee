/*
 * Announces a login, carrying the id of the user who logged in.
 */
package app.holder;

/**
 * Event bus event: login.
 */
public class LoginEvent {
    public final long userId;

    public LoginEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
