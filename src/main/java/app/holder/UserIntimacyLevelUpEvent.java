package app.holder;

/**
 * Event bus event: user intimacy level up.
 */
public class UserIntimacyLevelUpEvent {
}
