package app.holder;

/**
 * Event bus event: account banned.
 */
public class AccountBannedEvent {
}
