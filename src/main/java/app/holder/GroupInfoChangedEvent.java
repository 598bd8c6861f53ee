package app.holder;

/**
 * Event bus event: group info changed.
 */
public class GroupInfoChangedEvent {
}
