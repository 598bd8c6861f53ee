package app.holder;

/**
 * Event bus event: user info tasks changed.
 */
public class UserInfoTasksChangedEvent {
}
