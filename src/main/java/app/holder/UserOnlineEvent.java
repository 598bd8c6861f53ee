package app.holder;

/**
 * Event bus event: user online.
 */
public class UserOnlineEvent {
}
