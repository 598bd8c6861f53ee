/*
 * Announces a registration, carrying the new user's id, set once at construction.
 */
package app.holder;

/**
 * Event bus event: register.
 */
public class RegisterEvent {
    public final long userId;

    public RegisterEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
