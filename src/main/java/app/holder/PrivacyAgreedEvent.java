package app.holder;

/**
 * Event bus event: privacy agreed.
 */
public class PrivacyAgreedEvent {
}
