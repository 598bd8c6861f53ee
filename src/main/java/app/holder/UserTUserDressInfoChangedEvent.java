package app.holder;

/**
 * Event bus event: user t user dress info changed.
 */
public class UserTUserDressInfoChangedEvent {
}
