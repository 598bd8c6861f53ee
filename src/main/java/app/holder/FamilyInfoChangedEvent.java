package app.holder;

/**
 * Event bus event: family info changed.
 */
public class FamilyInfoChangedEvent {
}
