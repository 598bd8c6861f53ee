package app.holder;

/**
 * Event bus event: self user extend info changed.
 */
public class SelfUserExtendInfoChangedEvent {
}
